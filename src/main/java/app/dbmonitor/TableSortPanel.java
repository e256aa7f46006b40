/*
 * Fills an SWT table from sortedData and gives each column header a SortActionListener holding
 * this panel and that column's index. reload redraws every row. When totals are given, it then
 * appends a summary row.
 */
package app.dbmonitor;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table whose column headers sort its rows (SortActionListener). When total columns are given,
 * a "合計" row with their sums ends the table.
 */
public final class TableSortPanel {
    final Shell control;
    final Table table;
    int dir = SWT.UP;
    Vector<String[]> sortedData;
    private final int[] totals;

    public TableSortPanel(Shell control, Table table, Vector<String[]> data, int[] totals) {
        this.control = control;
        this.table = table;
        this.sortedData = data;
        this.totals = totals;
        TableColumn[] columns = table.getColumns();
        for (int i = 0; i < columns.length; i++) {
            columns[i].addListener(SWT.Selection, new SortActionListener(this, i));
        }
        reload();
    }

    void reload() {
        table.removeAll();
        for (String[] row : sortedData) {
            new TableItem(table, SWT.NONE).setText(row);
        }
        // The summary row has 合計 in the first cell and blanks elsewhere. Each listed column gets
        // the sum of its non-empty cells: 1.5, empty and 2 give 3.5.
        if (totals.length > 0) {
            String[] total = new String[table.getColumnCount()];
            Arrays.fill(total, "");
            total[0] = "合計";
            for (int column : totals) {
                BigDecimal sum = BigDecimal.ZERO;
                for (String[] row : sortedData) {
                    sum = row[column].isEmpty() ? sum : sum.add(new BigDecimal(row[column]));
                }
                total[column] = sum.toPlainString();
            }
            new TableItem(table, SWT.NONE).setText(total);
        }
    }
}
