package app.dbmonitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortActionListener implements Listener {
    /**
     * The TableSortPanel whose control and reload are used here, and whose table, dir and
     * sortedData TableSortTask reaches through this field.
     */
    TableSortPanel owner;

    SortActionListener(TableSortPanel sortPanel, int colIndex) {
        owner = sortPanel;
        columnIndex = colIndex;
    }

    private final int columnIndex;

    @Override
    public final void handleEvent(Event event) {
        // Handles a header click by running the table sort behind a small progress popup. The
        // panel's control is disabled until the popup's shell is disposed, so no second sort can
        // start meanwhile.
        owner.control.setEnabled(false);
        Display display = Display.getDefault();
        Shell shell = new Shell(owner.control, SWT.BORDER);
        final Monitor[] monitors = display.getMonitors();

        shell.setSize(500, 60);
        // Centres the popup on the first monitor: with bounds 1920x1080 at 0,0 the shell lands at
        // 710,510. Math.max keeps an offset at 0 when the monitor is smaller than the shell.
        shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
                monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2),
                500,
                60);
        shell.setBackground(new Color(display, new RGB(64, 128, 128)));
        shell.addPaintListener(new BorderPaintListener(this, shell, display));

        ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);
        progressBar.setBounds(6, 6, 488, 48);
        progressBar.addPaintListener(new ProgressTextPainter(this, progressBar, display));

        // SortProgressThread hands the sort to Display.syncExec, so the sort itself runs on this
        // UI thread from within the loop below.
        new SortProgressThread(this, display, progressBar, shell, event, columnIndex).start();

        shell.setActive();
        shell.open();
        // readAndDispatch executes the queued sort, and TableSortTask's shell.close then disposes
        // the shell, which ends this loop. Only after that are the control re-enabled and the
        // panel reloaded.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        owner.control.setEnabled(true);
        // reload
        owner.reload();
    }
}
