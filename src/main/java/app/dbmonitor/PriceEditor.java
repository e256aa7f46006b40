package app.dbmonitor;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

/**
 * The editor of price adjustments: a TableEditor whose locked columns keep each adjustment's key.
 */
public final class PriceEditor extends TableEditor {
    public PriceEditor(Shell parent, String title, Connection connection, String tableName, String lockedColumns) {
        super(parent, title, connection, tableName, lockedColumns);
    }
}
