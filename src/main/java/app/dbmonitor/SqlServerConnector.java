/*
 * Background loop that keeps AppMain.sqlServerConn open to the FPCC database on SQL Server while
 * status is 0, and does so only on the server site. Liveness is judged from connection metadata
 * rather than a query. The connection counts as alive only if its driver name starts with
 * "Microsoft JDBC"; otherwise it is closed and nulled so the next pass reconnects.
 */
package app.dbmonitor;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

final class SqlServerConnector implements Runnable {

    SqlServerConnector(AppMain appMain) {
    }

    @Override
    public final void run() {

        // Driver and product details print on every check until the first one that passes. After
        // that this flag stays false for the life of the thread, even across reconnects.
        boolean enabledConnLogging = true;
        while (AppMain.appState.status == 0) {
            if (AppMain.appState.ip.length() == 0) {
                SysUtil.sleep(2);
                continue;
            }

            if (!AppMain.appState.isServerSite) {
                SysUtil.sleep(2);
                continue;
            }

            if (AppMain.sqlServerConn == null) {
                String srvUrl = "jdbc:sqlserver://" + AppMain.appState.ip + ";database=FPCC";
                try {
                    AppMain.sqlServerConn = DriverManager.getConnection(srvUrl, "dbuser", "<SQLSERVER_PASSWORD>");
                    AppMain.sqlServerConn.setAutoCommit(true);
                } catch (Exception e) {
                    AppMain.sqlServerConn = null;
                }
            } else {
                // Starts false, so a getMetaData failure, or any other driver name, drops the
                // connection.
                boolean alive = false;
                try {
                    DatabaseMetaData data = AppMain.sqlServerConn.getMetaData();
                    if (enabledConnLogging) {
                        System.err.println("Driver name: " + data.getDriverName());
                        System.err.println("Driver version: " + data.getDriverVersion());
                        System.err.println("Product name: " + data.getDatabaseProductName());
                        System.err.println("Product version: " + data.getDatabaseProductVersion());
                    }

                    if (data.getDriverName().startsWith("Microsoft JDBC")) {
                        enabledConnLogging = false;
                        alive = true;
                    }
                } catch (SQLException e) {
                }

                if (!alive) {
                    AppMain.closeConnection(AppMain.sqlServerConn);
                    AppMain.sqlServerConn = null;
                } else {
                    SysUtil.sleep(15);
                }
            }

            // Each pass ends with sleep(5), and a passing check adds sleep(15) before it.
            SysUtil.sleep(5);
        }
    }
}
