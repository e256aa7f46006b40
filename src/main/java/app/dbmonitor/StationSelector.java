/*
 * Reads every row of the named station table from assist_data on the list host and shows them in a
 * modal dialog, with a search field above the table. Typing in the field re-filters the rows
 * through show. Double-clicking a row, or pressing the OK button, stores that row in
 * AppMain.session and closes the dialog. The session row is reset to empty first, so a failed read
 * or a close with no selection leaves it empty.
 */
package app.dbmonitor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ui.Dialogs;

/**
 * Lists the stations of a group's table, read from assist_data on the settings' list host, and
 * puts the chosen row into the session (empty on cancel). The search field, filled with filter at
 * first, keeps the rows that contain its text.
 */
public final class StationSelector implements Runnable {
    private Vector<String[]> rows;
    private Table table;

    public StationSelector(Shell parent, String title, String stationTable, String filter) {
        AppMain.session.setStationRow(new Vector<>());
        List<String> header = new ArrayList<>();
        String url = "jdbc:postgresql://" + AppMain.config.getListHost() + ":5432/assist_data";
        try (Connection connection = DriverManager.getConnection(url, "postgres", AppMain.password)) {
            // The header list passed here is what Dialogs.table later turns into the table's
            // columns.
            rows = DbUtil.query(connection, "select * from " + stationTable + " order by 1", header, null);
        } catch (Exception e) {
            Dialogs.showMessage(parent, "讀取站台失敗 : " + e.getMessage(), true);
            // On failure no dialog is built, so rows and table stay null.
            return;
        }
        Shell shell = Dialogs.dialog(parent, title.length() > 0 ? title : "選擇加油站", 1);
        Text search = new Text(shell, SWT.BORDER | SWT.SEARCH);
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        table = Dialogs.table(shell, header);
        // setText runs before the Modify listener is added, so the explicit show(filter) call
        // below is what fills the table the first time.
        search.setText(filter);
        search.addListener(SWT.Modify, e -> show(search.getText()));
        show(filter);
        Runnable choose = () -> {
            if (table.getSelectionIndex() >= 0) {
                // Each item's data holds its row array, set in show, so the chosen row is found
                // even after filtering has shifted the table indices.
                String[] row = (String[]) table.getSelection()[0].getData();
                AppMain.session.setStationRow(new Vector<>(Arrays.asList(row)));
            }
            shell.close();
        };
        table.addListener(SWT.DefaultSelection, e -> choose.run());
        Dialogs.button(shell, "確定", e -> choose.run());
        Dialogs.run(shell);
    }

    private void show(String filter) {
        table.removeAll();
        for (String[] row : rows) {
            // This is a plain substring test on the cells joined with spaces. Text can match
            // across two neighbouring cells, and an empty filter keeps every row.
            if (String.join(" ", row).contains(filter)) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(row);
                item.setData(row);
            }
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
    }

    @Override
    public void run() {
        // the choice ran in the constructor
    }
}
