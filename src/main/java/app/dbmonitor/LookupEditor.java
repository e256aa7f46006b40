package app.dbmonitor;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

/**
 * The editor of a code/name lookup table: a TableEditor.
 */
public final class LookupEditor extends TableEditor {
    public LookupEditor(Shell parent, String title, Connection connection, String tableName, String lockedColumns) {
        super(parent, title, connection, tableName, lockedColumns);
    }
}
