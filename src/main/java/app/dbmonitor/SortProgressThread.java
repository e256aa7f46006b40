/*
 * Worker thread whose only job is to pass a TableSortTask to Display.syncExec, so the sort runs on
 * the UI thread while SortActionListener's nested event loop is spinning. The thread blocks until
 * the task finishes and then ends. Its owner field is the chain TableSortTask follows to reach the
 * panel.
 */
package app.dbmonitor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortProgressThread extends Thread {
    SortActionListener owner;

    SortProgressThread(SortActionListener sortActionListener,
                       Display display,
                       ProgressBar progressBar,
                       Shell shell,
                       Event event,
                       int colIndex) {
        this.owner = sortActionListener;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = colIndex;
    }

    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    private final int columnIndex;

    @Override
    public final void run() {
        this.display.syncExec(new TableSortTask(this, progressBar, shell, event, columnIndex));
    }
}
