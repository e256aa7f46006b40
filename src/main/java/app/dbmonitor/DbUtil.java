/*
 * Shared JDBC helpers: callFunction runs a database function on the assist_data connection once it
 * exists, query and loadTable turn any result into rows of strings, and sortTable orders such rows
 * for display. query is the one place rows are built, so every caller gets text with nulls as
 * empty strings, plus optional column names and numeric column indexes gathered on the same pass.
 * callFunction logs its errors under the caller's class name; the other helpers throw theirs on.
 */
package app.dbmonitor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Database helpers shared by the tasks and windows.
 */
public final class DbUtil {
    private DbUtil() {
    }

    /** Calls a function on AppMain.conn, waiting for that connection; the arguments stand between "@" signs. */
    static void callFunction(String name, String args) {
        Connection connection;
        // Waits for a connector to set AppMain.conn, giving up the wait only when exit is
        // requested.
        while ((connection = AppMain.conn) == null && AppMain.state.exitFlag == 0) {
            SysUtil.sleep(1);
        }
        // "@a@b" gives values a and b and the SQL select name(?,?); "@" or "" gives select name();
        // split drops trailing empties, so "@a@" gives just a.
        String[] values = args.length() > 1 ? args.substring(1).split("@") : new String[0];
        String sql = "select " + name + "(" + String.join(",", Collections.nCopies(values.length, "?")) + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // Every argument is bound as a string.
                statement.setString(i + 1, values[i]);
            }
            statement.execute();
        } catch (Exception e) {
            System.err.println(getClassName() + ".callFunction " + name + " : " + e);
        }
    }

    /** The name of the calling class. */
    static String getClassName() {
        // Index 0 is getStackTrace itself and 1 is this method, so 2 is the method that called
        // getClassName.
        return Thread.currentThread().getStackTrace()[2].getClassName();
    }

    static boolean tableExists(Connection connection, String table) throws SQLException {
        // Looks the table up in any catalog and schema by its lower-cased name; one matching row
        // is enough.
        try (ResultSet rs = connection.getMetaData().getTables(null, null, table.toLowerCase(), null)) {
            return rs.next();
        }
    }

    static Vector<String[]> loadTable(Connection connection, String table, String columns) throws SQLException {
        return query(connection, "select " + columns + " from " + table, null, null);
    }

    /**
     * Runs a query with the given parameters and returns its rows as text (null values as "").
     * When given, header receives the column names and numeric the indexes of numeric columns.
     */
    public static Vector<String[]> query(Connection connection, String sql, List<String> header,
                                         List<Integer> numeric, Object... params) throws SQLException {
        Vector<String[]> rows = new Vector<>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                int count = meta.getColumnCount();
                for (int i = 0; i < count; i++) {
                    if (header != null) {
                        header.add(meta.getColumnLabel(i + 1));
                    }
                    int type = meta.getColumnType(i + 1);
                    if (numeric != null && (type == Types.NUMERIC || type == Types.INTEGER || type == Types.BIGINT
                            || type == Types.SMALLINT || type == Types.DOUBLE || type == Types.REAL)) {
                        // Indexes added to numeric are 0-based, matching positions in the returned
                        // row arrays.
                        numeric.add(i);
                    }
                }
                while (rs.next()) {
                    String[] row = new String[count];
                    for (int i = 0; i < count; i++) {
                        String value = rs.getString(i + 1);
                        // Null becomes "" so callers can compare and display cells without null
                        // checks.
                        row[i] = value == null ? "" : value;
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * A copy of rows sorted by one column, SWT.UP ascending, else descending; numbers compare as
     * numbers. The bar, when given, shows the progress.
     */
    public static Vector<String[]> sortTable(Vector<String[]> rows, int column, int dir, ProgressBar bar) {
        Comparator<String[]> order = (a, b) -> {
            try {
                // When both cells parse as numbers, "10" sorts after "9"; if either does not
                // parse, the pair falls back to string order, where "10" comes before "9".
                return new BigDecimal(a[column]).compareTo(new BigDecimal(b[column]));
            } catch (NumberFormatException e) {
                return a[column].compareTo(b[column]);
            }
        };
        // Sorting a copy leaves the caller's vector as it was; List.sort is stable, so rows with
        // equal cells keep their previous order.
        Vector<String[]> sorted = new Vector<>(rows);
        sorted.sort(dir == SWT.UP ? order : order.reversed());
        if (bar != null) {
            // The bar is only set to 90, after the sort has finished.
            bar.setSelection(90);
        }
        return sorted;
    }
}
