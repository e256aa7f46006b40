/*
 * Background loop that opens and monitors AppMain.mainConn to pos_data; ElinDataConnector keeps
 * its own connection only while mainConn is set. Each pass waits for stationId and ip, skips
 * stations whose id starts with "UUT", calls refreshState, and then skips the server site. On a
 * new connection it records whether the server reports something other than PostgreSQL 8, then
 * calls onDbReady and attachDb in that order. A connection that fails SysUtil.isAlive is closed
 * and nulled, so the next pass reconnects.
 */
package app.dbmonitor;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

final class PostgresVersionChecker implements Runnable {

    PostgresVersionChecker(AppMain appMain) {
    }

    @Override
    public final void run() {
        while (AppMain.appState.status == 0) {
            if (AppMain.appState.stationId.length() == 0 || AppMain.appState.ip.length() == 0) {
                SysUtil.sleep(3);
                continue;
            }

            if (AppMain.appState.stationId.startsWith("UUT")) {
                SysUtil.sleep(3);
                continue;
            }

            AppMain.appState.refreshState();

            if (AppMain.appState.isServerSite) {
                SysUtil.sleep(3);
                continue;
            }

            if (AppMain.mainConn == null) {
                String ip = AppMain.appState.ip;
                String strServerPort = "16888";
                if (AppMain.appState.isTestSite()) {
                    strServerPort = "16999";
                }

                // An ip that does not start with "10." connects to its own address on port 16888,
                // or on 16999 for a test site. An ip starting with "10." connects on port 5432
                // with every ".222" in the address replaced by ".102".
                String srvUrl = "jdbc:postgresql://" + AppMain.appState.ip + ":" + strServerPort + "/pos_data";
                if (AppMain.appState.ip.startsWith("10.")) {
                    srvUrl = "jdbc:postgresql://" + AppMain.appState.ip.replace(".222", ".102") + ":5432/pos_data";
                }
                if (ip.startsWith("10.97") || ip.startsWith("10.87.23") || ip.startsWith("10.88.71")
                        || ip.startsWith("10.88.69")) {
                    srvUrl = "jdbc:postgresql://" + AppMain.appState.ip.replace(".222", ".102") + ":5432/pos_data";
                }

                try {
                    AppMain.mainConn = DriverManager.getConnection(srvUrl, "sa", "<SA_PASSWORD>");
                    // newerVersion is reset before the query, so a failed query or an empty result
                    // leaves it false for this connection.
                    AppMain.appState.newerVersion = false;


                    Statement stmt = null;
                    try {
                        stmt = AppMain.mainConnection().createStatement();
                        ResultSet rs = stmt.executeQuery("select version()");
                        if (rs.next()) {
                            String version = rs.getString(1).toUpperCase();
                            // any server not reporting PostgreSQL 8 counts as newer
                            if (!version.contains("POSTGRESQL 8")) {
                                AppMain.appState.newerVersion = true;
                            }

                            System.err.println(version);
                        }
                        rs.close();
                    } catch (Exception ex) {
                        System.err.println(DbUtil.getClassName() + "." + ErrorReporter.class.getName() + " : " + ex);
                    } finally {
                        try {
                            stmt.close();
                        } catch (Exception ex) {
                        }
                    }

                    // onDbReady and attachDb run even when the version query failed, because that
                    // failure is caught inside. Only a throw from getConnection, onDbReady or
                    // attachDb reaches the outer catch.
                    AppMain.appState.onDbReady();
                    AppMain.appState.attachDb(AppMain.mainConn);
                } catch (Exception e) {
                    System.err.println("ta2 : 3s 伺服器  :  " + e);
                    // Any connect failure closes mainConn and leaves it null, so the next pass
                    // retries after the 5 s sleep.
                    AppMain.closeConnection(AppMain.mainConn);
                    AppMain.mainConn = null;
                }
            } else if (!SysUtil.isAlive(AppMain.mainConn)) {
                AppMain.closeConnection(AppMain.mainConn);
                AppMain.mainConn = null;
            } else {
                SysUtil.sleep(5);
            }

            // Every pass ends with this 5 s wait, on top of any sleep taken above.
            try {
                Thread.sleep(5 * 1000);
            } catch (Exception e) {
            }
        }
    }
}
