/*
 * Turns column indexes into TableEditor's locked-column text: {2, 5} with extra text "name"
 * becomes "@2@5@name", and an empty array gives just "@" before the extra text.
 */
package app.dbmonitor;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

/**
 * A TableEditor whose locked columns are also given by index.
 */
public final class ColumnEditor extends TableEditor {
    public ColumnEditor(Shell parent, String title, Connection connection, String tableName, int[] lockedColumns, String moreLocked) {
        super(parent, title, connection, tableName, indexes(lockedColumns) + moreLocked);
    }

    private static String indexes(int[] columns) {
        StringBuilder list = new StringBuilder("@");
        for (int column : columns) {
            list.append(column).append('@');
        }
        return list.toString();
    }
}
