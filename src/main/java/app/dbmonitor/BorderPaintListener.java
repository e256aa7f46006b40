/*
 * Paints a 5-pixel blue frame around a shell's client area each time that shell repaints, and
 * SortActionListener adds it to the sort progress popup. It stores only the shell and display and
 * ignores the listener passed to the constructor. The client area is read again on every paint, so
 * the frame follows any resize.
 */
package app.dbmonitor;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPaintListener implements PaintListener {
    private final Shell shell;
    private final Display display;

    BorderPaintListener(SortActionListener sortActionListener,
                        Shell shell,
                        Display display) {
        super();
        this.shell = shell;
        this.display = display;
    }

    @Override
    public final void paintControl(PaintEvent e) {
        Rectangle currentBound = this.shell.getClientArea();
        e.gc.setLineWidth(5);
        e.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        e.gc.drawRectangle(0, 0, currentBound.width, currentBound.height);
    }

}//BorderPaintListener
