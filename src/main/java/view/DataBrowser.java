package view;

import app.dbmonitor.DbUtil;
import app.dbmonitor.TableSortPanel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import ui.Dialogs;

/**
 * A window listing a table's rows, sorted by a click on a column header. Its size is the given
 * share of the screen's width and height, and no column is wider than columnShare of the window.
 * The flags choose multi-row selection, full-row selection, order by the first column and a
 * "合計" row summing the numeric columns; fontHeight is the font size in points.
 */
public final class DataBrowser implements Runnable {
    public DataBrowser(Shell parent, String title, Connection connection, String tableName,
                       double widthShare, double heightShare, double columnShare,
                       boolean multiSelect, boolean fullSelection, boolean ordered, boolean withTotal, int fontHeight) {
        List<String> header = new ArrayList<>();
        List<Integer> numeric = new ArrayList<>();
        Vector<String[]> rows;
        try {
            rows = DbUtil.query(connection, "select * from " + tableName + (ordered ? " order by 1" : ""), header, numeric);
        } catch (Exception e) {
            Dialogs.showMessage(parent, "讀取失敗 : " + e.getMessage(), true);
            return;
        }
        Display display = parent.getDisplay();
        Shell shell = new Shell(parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(title);
        shell.setLayout(new FillLayout());
        Rectangle screen = parent.getMonitor().getClientArea();
        shell.setSize((int) (screen.width * widthShare), (int) (screen.height * heightShare));
        Table table = new Table(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
                | (multiSelect ? SWT.MULTI : SWT.SINGLE) | (fullSelection ? SWT.FULL_SELECTION : 0));
        Font font = new Font(display, display.getSystemFont().getFontData()[0].getName(), fontHeight, SWT.NORMAL);
        table.setFont(font);
        shell.addListener(SWT.Dispose, e -> font.dispose());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (String name : header) {
            new TableColumn(table, SWT.NONE).setText(name);
        }
        int[] totals = withTotal ? numeric.stream().mapToInt(Integer::intValue).toArray() : new int[0];
        new TableSortPanel(shell, table, rows, totals);
        int widest = (int) (shell.getSize().x * columnShare);
        for (TableColumn column : table.getColumns()) {
            column.pack();
            column.setWidth(Math.min(column.getWidth(), widest));
        }
        Dialogs.open(shell);
    }

    @Override
    public void run() {
        // the window ran in the constructor
    }
}
