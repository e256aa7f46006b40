/*
 * Draws a centred red status line over the sort progress bar on each repaint. The line is a
 * direction label, chosen from the TableSortPanel's dir that TableSortTask sets, followed by the
 * percentage done. The font is created and disposed within each paint call.
 */
package app.dbmonitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements PaintListener {
    private SortActionListener owner;

    ProgressTextPainter(SortActionListener sortActionListener,
                        ProgressBar progressBar,
                        Display display) {
        super();
        this.owner = sortActionListener;
        this.progressBar = progressBar;
        this.display = display;
    }

    private final ProgressBar progressBar;
    private final Display display;

    @Override
    public final void paintControl(PaintEvent e) {
        // SWT.UP picks the first label and any other direction picks the second. The percentage is
        // the selection divided by the bar's range, times 100, as a double: with min 0, max 100
        // and selection 37 it reads 37.0%.
        String str = ((owner.owner.dir == SWT.UP) ? "順向" : "逆向") + "排序執行中 " + (((double) progressBar.getSelection()) / (progressBar.getMaximum() - progressBar.getMinimum()) * 100.0) + "%";

        Point size = progressBar.getSize();
        Font font = new Font(display, "Courier", 10, SWT.BOLD);
        e.gc.setFont(font);
        e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        FontMetrics fontMetrics = e.gc.getFontMetrics();
        // Text width is estimated as the average character width times the string length. For a
        // bar 488 wide and an estimated width of 200, startX = (488 - 200) / 2 = 144.
        int startX = (size.x - fontMetrics.getAverageCharWidth() * str.length()) / 2;
        int startY = (size.y - fontMetrics.getHeight()) / 2;
        e.gc.drawString(str, startX, startY, true);
        font.dispose();
    }
}
