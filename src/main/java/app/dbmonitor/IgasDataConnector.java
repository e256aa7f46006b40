/*
 * Background loop that keeps AppMain.igasConn open to igas_data while status is 0, for non-server,
 * non-maintenance stations listed in igasStations. Its lifetime follows AppMain.conn: once that
 * field is null, the igas connection is closed and reopened on a later pass.
 */
package app.dbmonitor;

import java.sql.DriverManager;

final class IgasDataConnector implements Runnable {
    IgasDataConnector(AppMain appMain) {
    }

    @Override
    public final void run() {
        while (AppMain.appState.status == 0) {
            if (!AppMain.appState.isServerSite && !AppMain.appState.isMaintenance) {
                // Waits until both stationId and ip are set, because the station-list check and
                // the URL both need them.
                if (AppMain.appState.stationId.length() == 0 || AppMain.appState.ip.length() == 0) {
                    SysUtil.sleep(5);
                    continue;
                }
                if (AppMain.appState.igasStations.contains(AppMain.appState.stationId)) {
                    if (AppMain.igasConn == null) {
                        String url = "jdbc:postgresql://" + AppMain.appState.ip + ":5432/igas_data";
                        try {
                            AppMain.igasConn = DriverManager.getConnection(url, "postgres", AppMain.password);
                            AppMain.igasConn.setAutoCommit(true);
                        } catch (Exception e) {
                            AppMain.igasConn = null;
                        }
                    } else if (AppMain.conn == null) {
                        AppMain.closeConnection(AppMain.igasConn);
                        AppMain.igasConn = null;
                    } else {
                        SysUtil.sleep(5);
                    }
                    try {
                        Thread.sleep(5L * 1000);
                    } catch (Exception e) {
                    }
                } else {
                    // A station missing from igasStations ends the thread for good: the connection
                    // is closed and run returns, so later changes to the list or to the station
                    // are never picked up.
                    if (AppMain.igasConn != null) {
                        AppMain.closeConnection(AppMain.igasConn);
                    }
                    AppMain.igasConn = null;
                    return;
                }
            } else {
                SysUtil.sleep(5);
                continue;
            }
        }
    }
}
