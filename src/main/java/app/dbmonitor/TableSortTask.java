/*
 * Runs on the UI thread via syncExec and performs the actual column sort. It works out the new
 * sort column and direction on the panel's table, then sorts the panel's sortedData with
 * DbUtil.sortTable, passing it the progress bar. Finally it disposes the bar and closes the shell,
 * which ends SortActionListener's event loop.
 */
package app.dbmonitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class TableSortTask implements Runnable {
    private SortProgressThread owner;

    TableSortTask(SortProgressThread owner,
                  ProgressBar progressBar,
                  Shell shell,
                  Event event,
                  int colIndex) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = colIndex;
    }

    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    private final int columnIndex;

    @Override
    public final void run() {
        // If the popup's bar is already disposed, the shell is closed at once and the sort is
        // skipped.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }

        progressBar.setSelection(0);

        TableColumn sortColumn = owner.owner.owner.table.getSortColumn();
        TableColumn clickedColumn = (TableColumn) event.widget;
        owner.owner.owner.dir = owner.owner.owner.table.getSortDirection();
        // Clicking the current sort column flips the direction: UP becomes DOWN, and any other
        // value becomes UP. A different column becomes the new sort column and starts at UP.
        if (sortColumn == clickedColumn) {
            owner.owner.owner.dir = owner.owner.owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            owner.owner.owner.table.setSortColumn(clickedColumn);
            owner.owner.owner.dir = SWT.UP;
        }

        // The new dir is stored on the panel before this call, so ProgressTextPainter's label
        // already shows the direction being applied.
        owner.owner.owner.sortedData = DbUtil.sortTable(owner.owner.owner.sortedData, columnIndex, owner.owner.owner.dir, progressBar);
        owner.owner.owner.table.setSortDirection(owner.owner.owner.dir);

        progressBar.setSelection(100);
        progressBar.dispose();
        shell.close();
    }

}//TableSortTask
