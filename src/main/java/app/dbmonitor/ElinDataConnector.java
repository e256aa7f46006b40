/*
 * Background loop that keeps AppMain.elinConn open to the elin_data database while
 * AppMain.appState.status stays 0. It does so only for stations listed in elinStations that are
 * neither the server site nor in maintenance. It opens the connection when it is missing, and
 * closes it again whenever AppMain.mainConn is null, so this link lives only while the main
 * connection does.
 */
package app.dbmonitor;

import java.sql.DriverManager;

final class ElinDataConnector implements Runnable {
	ElinDataConnector(AppMain appMain) {
	}

	@Override
	public final void run() {
		SysUtil.sleep(10);
		while (AppMain.appState.status == 0) {
			if (!AppMain.appState.elinStations.contains(AppMain.appState.stationId) || AppMain.appState.isServerSite || AppMain.appState.isMaintenance) {
				SysUtil.sleep(10);
			} else {
				if (AppMain.appState.ip.length() == 0) {
					SysUtil.sleep(5);
				} else {
					if (AppMain.elinConn == null) {
						String strServerPort = "16888";
						if (AppMain.appState.isTestSite())
							strServerPort = "16999";

						// The default URL uses port 5432, with every ".222" in the ip replaced by
						// ".102". An ip that does not start with "10." instead keeps its own
						// address on port 16888, or on port 16999 for a test site.
						String srvUrl = "jdbc:postgresql://" + AppMain.appState.ip.replace(".222", ".102") + ":5432" + "/" + "elin_data";
						if (!AppMain.appState.ip.startsWith("10.")) {
							srvUrl = "jdbc:postgresql://" + AppMain.appState.ip + ":" + strServerPort + "/" + "elin_data";
						}
						
						try {
							AppMain.elinConn = DriverManager.getConnection(srvUrl, "sa", "<SA_PASSWORD>");
							AppMain.elinConn.setAutoCommit(true);
						} catch (Exception exception) {
							AppMain.elinConn = null;
						}
					} else {
						// There is no liveness check of elinConn itself; it is dropped only when
						// mainConn is null.
						if (AppMain.mainConn == null) {
							AppMain.closeConnection(AppMain.elinConn);
							AppMain.elinConn = null;
						} else {
							SysUtil.sleep(5);
						}
					}
					SysUtil.sleep(10);
				}
			}
		}
	}
}
