/*
 * Background loop that keeps AppMain.formosaConn open to formosa_data while status is 0, and does
 * so only on the server site. Each fresh connection also runs the appState Formosa setup. A
 * connection that fails SysUtil.isAlive is closed and nulled, so the next pass reconnects and
 * repeats that setup.
 */
package app.dbmonitor;

import java.sql.DriverManager;

final class FormosaDataConnector implements Runnable {
    FormosaDataConnector(AppMain appMain) {
    }

    @Override
    public final void run() {
        while (AppMain.appState.status == 0) {
            if (AppMain.appState.ip.length() == 0) {
                SysUtil.sleep(5);
                continue;
            }

            if (!AppMain.appState.isServerSite) {
                SysUtil.sleep(5);
                continue;
            }

            if (AppMain.formosaConn == null) {
                String srvUrl = "jdbc:postgresql://" + AppMain.appState.ip + ":5432/formosa_data";
                try {
                    AppMain.formosaConn = DriverManager.getConnection(srvUrl, "postgres", AppMain.password);
                    AppMain.formosaConn.setAutoCommit(true);

                    // initFormosa runs before startFormosa on every new connection. A throw from
                    // either closes and clears formosaConn, so both run again on the next connect.
                    AppMain.appState.initFormosa(AppMain.formosaConn);
                    AppMain.appState.startFormosa(AppMain.formosaConn);
                } catch (Exception e) {
                    AppMain.closeConnection(AppMain.formosaConn);
                    AppMain.formosaConn = null;
                }
            } else if (!SysUtil.isAlive(AppMain.formosaConn)) {
                AppMain.closeConnection(AppMain.formosaConn);
                AppMain.formosaConn = null;
            } else {
                SysUtil.sleep(15);
            }

            SysUtil.sleep(15);
        }
    }
}
