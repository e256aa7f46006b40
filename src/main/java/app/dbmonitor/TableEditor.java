/*
 * Loads all rows of one table through the given connection and lets the user edit them in memory
 * in a modal dialog. The dialog holds the rows above, one labelled text field per column below,
 * and a row of five buttons. Selecting a row copies its cells into the fields through select, and
 * each button changes the rows list and redraws through show. Nothing reaches the database until
 * the save button, which deletes every row of the table and inserts the edited list in one
 * transaction.
 */
package app.dbmonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ui.Dialogs;

/**
 * Edits the rows of a settings table: choosing a row fills the fields below; 修改 changes it,
 * 新增 adds the fields as a new row, 刪除 removes it, 存檔 writes all rows back. The columns listed
 * as "@i@j@" (0-based) are locked: they can be given to a new row but not changed.
 */
public class TableEditor implements Runnable {
    private final List<String> header = new ArrayList<>();
    private final List<Integer> locked = new ArrayList<>();
    private Vector<String[]> rows;
    private Table table;
    private Text[] fields;

    public TableEditor(Shell parent, String title, Connection connection, String tableName, String lockedColumns) {
        // Splitting "@1@3@" gives "", "1", "3" and the empty pieces are skipped, so locked becomes
        // [1, 3]. A non-numeric piece throws before any dialog opens.
        for (String index : lockedColumns.split("@")) {
            if (index.length() > 0) {
                locked.add(Integer.parseInt(index));
            }
        }
        try {
            rows = DbUtil.query(connection, "select * from " + tableName, header, null);
        } catch (Exception e) {
            Dialogs.showMessage(parent, "讀取失敗 : " + e.getMessage(), true);
            return;
        }
        Shell shell = Dialogs.dialog(parent, title, 1);
        table = Dialogs.table(shell, header);
        Composite form = new Composite(shell, SWT.NONE);
        // Each column takes a label and a field, so a line holds at most four pairs. With 3
        // columns the grid has 6 cells; with 10 columns it wraps after 8.
        form.setLayout(new GridLayout(Math.min(8, header.size() * 2), false));
        fields = new Text[header.size()];
        for (int i = 0; i < fields.length; i++) {
            new Label(form, SWT.NONE).setText(header.get(i));
            fields[i] = new Text(form, SWT.BORDER);
        }
        table.addListener(SWT.Selection, e -> select());
        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(5, true));
        Dialogs.button(buttons, "新增", e -> {
            String[] row = new String[fields.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = fields[i].getText();
            }
            // show then selects the new last row, so its locked fields turn read-only at once.
            rows.add(row);
            show(rows.size() - 1);
        });
        Dialogs.button(buttons, "修改", e -> {
            int at = table.getSelectionIndex();
            if (at >= 0) {
                for (int i = 0; i < fields.length; i++) {
                    if (!locked.contains(i)) {
                        rows.get(at)[i] = fields[i].getText();
                    }
                }
                // Redrawing with the same index keeps the edited row selected and refills the
                // fields from it.
                show(at);
            }
        });
        Dialogs.button(buttons, "刪除", e -> {
            if (table.getSelectionIndex() >= 0) {
                rows.remove(table.getSelectionIndex());
                // After a delete nothing is selected, so every field is cleared and editable for a
                // new row.
                show(-1);
            }
        });
        Dialogs.button(buttons, "存檔", e -> {
            try {
                save(connection, tableName);
                Dialogs.showMessage(shell, "存檔完成", false);
            } catch (SQLException ex) {
                Dialogs.showMessage(shell, "存檔失敗 : " + ex.getMessage(), true);
            }
        });
        Dialogs.button(buttons, "離開", e -> shell.close());
        show(-1);
        Dialogs.run(shell);
    }

    /** Shows the rows and selects one (-1: none, the fields are cleared for a new row). */
    private void show(int selected) {
        table.removeAll();
        for (String[] row : rows) {
            new TableItem(table, SWT.NONE).setText(row);
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        // An index of -1 selects nothing, so select sees -1, empties each field and unlocks all of
        // them.
        table.setSelection(selected);
        select();
    }

    private void select() {
        int at = table.getSelectionIndex();
        for (int i = 0; i < fields.length; i++) {
            // Cells are read by header position, so each row must have as many cells as there are
            // columns.
            fields[i].setText(at >= 0 ? rows.get(at)[i] : "");
            fields[i].setEditable(at < 0 || !locked.contains(i));
        }
    }

    /** Replaces the table's rows with the edited ones in one transaction; empty cells are NULL. */
    private void save(Connection connection, String tableName) throws SQLException {
        // One placeholder per column; for columns a and b this gives "insert into t (a,b) values
        // (?,?)".
        String sql = "insert into " + tableName + " (" + String.join(",", header) + ") values ("
                + String.join(",", Collections.nCopies(header.size(), "?")) + ")";
        // With autocommit off, the delete and the batched inserts commit together. The finally
        // block turns autocommit back on for later statements on this connection.
        connection.setAutoCommit(false);
        try (Statement delete = connection.createStatement(); PreparedStatement insert = connection.prepareStatement(sql)) {
            delete.executeUpdate("delete from " + tableName);
            for (String[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    // Each cell is bound as Types.OTHER rather than as a fixed SQL type. Empty
                    // text is stored as NULL.
                    insert.setObject(i + 1, row[i].isEmpty() ? null : row[i], Types.OTHER);
                }
                insert.addBatch();
            }
            insert.executeBatch();
            connection.commit();
        } catch (SQLException e) {
            // On failure the delete is undone as well, so the table keeps its old rows. The error
            // is passed on to the save button, which shows it.
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(true);
        }
    }

    @Override
    public void run() {
        // the editor ran in the constructor
    }
}
