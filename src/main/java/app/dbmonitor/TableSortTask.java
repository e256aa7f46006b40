package app.dbmonitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts sortedData by one column, updates the table's sort column and direction, then closes the
 * progress shell.
 */
final class TableSortTask implements Runnable {
    private SortableTableView owner;

    TableSortTask(SortableTableView owner,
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
        // If the bar is already disposed, close the shell and skip sorting so the listener's
        // dispatch loop still ends.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }

        progressBar.setSelection(0);

        TableColumn sortColumn = owner.panel.sortPanel.table.getSortColumn();
        TableColumn currentSection = (TableColumn) event.widget;
        owner.panel.sortPanel.dir = owner.panel.sortPanel.table.getSortDirection();
        // Clicking the current sort column toggles UP/DOWN; a new column always starts with
        // SWT.UP.
        if (sortColumn == currentSection) {
            owner.panel.sortPanel.dir = owner.panel.sortPanel.dir == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            owner.panel.sortPanel.table.setSortColumn(currentSection);
            owner.panel.sortPanel.dir = SWT.UP;
        }

        // dir is set before sortTable runs, and the table's indicator is updated only after the
        // sort returns.
        owner.panel.sortPanel.sortedData = DbUtil.sortTable(owner.panel.sortPanel.sortedData, columnIndex, owner.panel.sortPanel.dir, progressBar);
        owner.panel.sortPanel.table.setSortDirection(owner.panel.sortPanel.dir);

        progressBar.setSelection(100);
        // Disposing the bar and closing the shell ends SortActionListener's event loop.
        progressBar.dispose();
        shell.close();
    }

}//TableSortTask
