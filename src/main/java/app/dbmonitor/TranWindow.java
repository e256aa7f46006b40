/*
 * Builds a resizable window listing transactions from tableName. It shows those of one shift, or
 * all of them while shiftName is not a nine-character shift. The tool bar items and the
 * change-shift button get this window through their listeners, and the button starts disabled.
 * loadRows reads and filters the rows, refreshTable draws them through a TableSortPanel with a
 * total row, and saveRows moves listed rows to another shift.
 */
package app.dbmonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The transaction window: the 3S transactions of a shift (tran) or live (tran_tmp), with a "合計"
 * row, a tool bar (ToolbarListener) and the button that moves the listed rows to another shift.
 */
public final class TranWindow {
    private static final String TITLE = "交易資料";
    private static final String COLUMNS = "tran_no,tran_date,tran_time,gun_no,oil_name,liter,amount";
    private static final String[] HEADERS = {"交易序號", "日期", "時間", "槍號", "油品", "公升", "金額"};

    Shell shell;
    Table table;
    String shiftName = "";
    Vector<String[]> rows;
    /**
     * Rows per page. It is replaced by the visible row count whenever more than one row fits, and
     * stays 20 until then.
     */
    int pageSize = 20;
    /**
     * Key of the row to reselect after a refresh: transaction number, date and time, matched
     * against the first three columns.
     */
    String selected0 = "";
    String selected1 = "";
    String selected2 = "";
    /**
     * The window starts on the live tables, matching the title set in the constructor.
     */
    String tableName = "tran_tmp";
    String detailTableName = "tran_detl_tmp";
    String filter = "";
    private final TableSortPanel sortPanel;

    public TranWindow(Shell parent) {
        shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setText(TITLE + " 班別 : 即時");
        shell.setLayout(new GridLayout(1, false));
        ToolBar bar = new ToolBar(shell, SWT.FLAT);
        Button change = new Button(shell, SWT.PUSH);
        change.setText("更改班別");
        change.setEnabled(false);
        change.addSelectionListener(new ShiftChangeListener(this));
        for (String label : new String[]{"整理", "上頁", "下頁", "最前端", "最末端", "切換班別", "轉檔", "離開"}) {
            ToolItem item = new ToolItem(bar, SWT.PUSH);
            item.setText(label);
            item.addSelectionListener(new ToolbarListener(this, item, TITLE, change));
        }
        table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String header : HEADERS) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(header);
            column.setWidth(110);
        }
        rows = loadRows();
        // Columns 5 and 6, litres and amount, are summed into the total row.
        sortPanel = new TableSortPanel(shell, table, rows, new int[]{5, 6});
        shell.setSize(900, 600);
        shell.open();
        refreshTable();
    }

    /** The rows of the shown shift (all of tran_tmp when live) that contain the filter text. */
    Vector<String[]> loadRows() {
        // A shift such as "1151217_1" has nine characters. The empty name of the live view, or any
        // other length, drops the where clause.
        boolean ofShift = shiftName.length() == 9;
        String sql = "select " + COLUMNS + " from " + tableName + (ofShift ? " where shift=?" : "") + " order by tran_no";
        Vector<String[]> found = new Vector<>();
        try {
            for (String[] row : DbUtil.query(AppMain.getManageConnection(), sql, null, null,
                    ofShift ? new Object[]{shiftName} : new Object[0])) {
                // The filter is applied in memory on the space-joined cells, so an empty filter
                // keeps every row.
                if (String.join(" ", row).contains(filter)) {
                    found.add(row);
                }
            }
        } catch (Exception e) {
            // A failed query leaves an empty list instead of showing an error dialog.
            System.err.println("TranWindow.loadRows : " + e);
        }
        return found;
    }

    /** Shows the rows with their total, selects the row of selected0..2 and measures the page. */
    void refreshTable() {
        // The panel is handed the current list before drawing, because loadRows returns a new
        // Vector each time.
        sortPanel.sortedData = rows;
        sortPanel.reload();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            // If several rows match, the last one stays selected; if none match, nothing is
            // selected, since reload cleared the table.
            if (row[0].equals(selected0) && row[1].equals(selected1) && row[2].equals(selected2)) {
                table.setSelection(i);
            }
        }
        // Integer division: a 460-pixel client area with 23-pixel items gives 20. A result of 0 or
        // 1, as before the table is laid out, keeps the old page size.
        int visible = table.getClientArea().height / table.getItemHeight();
        pageSize = visible > 1 ? visible : pageSize;
    }

    /**
     * Moves the rows (tran_no, date, time) of the shown shift and their detail rows to another
     * shift in one transaction: the number of rows moved, -9 when the target shift already has
     * detail rows of those transactions, -1 on an error.
     */
    int saveRows(String target, Vector<String[]> moved) {
        Connection connection = AppMain.getManageConnection();
        try {
            connection.setAutoCommit(false);
            // The three statements are prepared once and rebound for each moved row.
            try (PreparedStatement exists = connection.prepareStatement("select count(*) from " + detailTableName + " where shift=? and tran_no=?");
                 PreparedStatement tran = connection.prepareStatement("update " + tableName + " set shift=? where shift=? and tran_no=? and tran_date=? and tran_time=?");
                 PreparedStatement detail = connection.prepareStatement("update " + detailTableName + " set shift=? where shift=? and tran_no=?")) {
                int count = 0;
                for (String[] row : moved) {
                    exists.setString(1, target);
                    exists.setString(2, row[0]);
                    try (ResultSet rs = exists.executeQuery()) {
                        // count(*) always yields one row, so the result of next() is not checked.
                        rs.next();
                        if (rs.getInt(1) > 0) {
                            // This rollback also undoes rows moved earlier in the loop, so the
                            // move happens for all rows or for none.
                            connection.rollback();
                            return -9;
                        }
                    }
                    tran.setString(1, target);
                    tran.setString(2, shiftName);
                    tran.setString(3, row[0]);
                    tran.setString(4, row[1]);
                    tran.setString(5, row[2]);
                    // Only the main rows are counted, matched on number, date and time. Detail
                    // rows are matched on the transaction number alone.
                    count += tran.executeUpdate();
                    detail.setString(1, target);
                    detail.setString(2, shiftName);
                    detail.setString(3, row[0]);
                    detail.executeUpdate();
                }
                connection.commit();
                return count;
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            System.err.println("TranWindow.saveRows : " + e);
            try {
                connection.rollback();
            } catch (Exception ignored) {
            }
            // -1 is returned even if the rollback itself fails, because that error is ignored.
            return -1;
        }
    }
}
