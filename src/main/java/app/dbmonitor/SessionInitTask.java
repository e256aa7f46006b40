/*
 * Background loop that, after a 10 s start delay, refreshes AppMain.stationRecord entries from
 * HttpUtil.fetchEntries while status is 0, but only once StationDataLoader's stationConn is open.
 * The first fetch happens as soon as stationConn exists. Later fetches happen only when
 * stationRecord.pending is set and SysUtil.getTime() ends in "01" or "02", checked about once a
 * second. On the server site or for station "UUT01", the loop ends.
 */
package app.dbmonitor;

final class SessionInitTask implements Runnable {
	SessionInitTask(AppMain appMain) {
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(10000L);
		} catch (Exception exception) {
		}
		boolean firstRun = true;
		while (AppMain.appState.status == 0) {
			if (AppMain.appState.ip.length() == 0) {
				SysUtil.sleep(5);
			} else {
				if (AppMain.appState.stationId.equals("UUT01") || AppMain.appState.isServerSite) {
					break;
				}
				if (AppMain.stationConn != null) {
					String timeFlag = SysUtil.getTime();
					if (firstRun || timeFlag.endsWith("01") || timeFlag.endsWith("02")) {
						try {
							Thread.sleep(3000L);
						} catch (Exception exception) {
						}
						if (firstRun || AppMain.stationRecord.pending) {
							AppMain.stationRecord.entries = HttpUtil.fetchEntries();
							AppMain.stationRecord.updateTime = SysUtil.getTime();
							firstRun = false;
						}
					}
				}
				try {
					Thread.sleep(1000L);
				} catch (Exception exception) {
				}
			}
		}
	}
}
