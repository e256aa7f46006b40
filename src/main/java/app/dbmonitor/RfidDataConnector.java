/*
 * Background loop that keeps AppMain.rfidConn open to rfid_data while status is 0, for non-server,
 * non-maintenance stations listed in rfidStations. It starts after an initial sleep(12). A
 * connection that fails SysUtil.isAlive is closed and nulled, so the next pass, at least 10 s
 * later, reconnects.
 */
package app.dbmonitor;

import java.sql.DriverManager;

final class RfidDataConnector implements Runnable {
    RfidDataConnector(AppMain appMain) {
    }

    @Override
    public final void run() {
        SysUtil.sleep(12);
        while (AppMain.appState.status == 0) {
            if (!AppMain.appState.rfidStations.contains(AppMain.appState.stationId) || AppMain.appState.isServerSite || AppMain.appState.isMaintenance) {
                SysUtil.sleep(15);
                continue;
            }

            if (AppMain.appState.ip.length() == 0) {
                SysUtil.sleep(5);
                continue;
            }

            if (AppMain.rfidConn == null) {
                // The default port is 25432. A test site, or a stationId that is a substring of
                // "HHA65-SSE68" such as "HHA65" or "SSE68", uses port 5432 on the same ip. A
                // stationId within "HHA24" on an ip starting with "10." uses a fixed host instead.
                String url = "jdbc:postgresql://" + AppMain.appState.ip + ":25432/rfid_data";
                if (AppMain.appState.isTestSite() || "HHA65-SSE68".contains(AppMain.appState.stationId)) {
                    url = "jdbc:postgresql://" + AppMain.appState.ip + ":5432/rfid_data";
                } else if ("HHA24".contains(AppMain.appState.stationId)) {
                    if (AppMain.appState.ip.startsWith("10.")) {
                        url = "jdbc:postgresql://10.76.39.112:5432/rfid_data";
                    }
                }
                try {
                    // Autocommit is left at the driver default here; the other connectors set it
                    // to true.
                    AppMain.rfidConn = DriverManager.getConnection(url, "postgres", AppMain.password);
                } catch (Exception e) {
                    AppMain.rfidConn = null;
                }
            } else {
                if (!SysUtil.isAlive(AppMain.rfidConn)) {
                    AppMain.closeConnection(AppMain.rfidConn);
                    AppMain.rfidConn = null;
                } else {
                    SysUtil.sleep(5);
                }
            }

            try {
                Thread.sleep(10000L);
            } catch (Exception ignored) {
            }
        }
    }
}
