/*
 * Background loop that keeps AppMain.stationConn open to inv_data while status is 0, and on each
 * new connection reloads AppMain.stationRecord for the current station. The reload clears the
 * record, reads the station's s_station row, and, for a five-character id with a 14-character mark
 * dated within 10 days of today, calls HttpUtil.fetchValue; it then calls finish. SessionInitTask
 * waits for stationConn to be non-null before it fetches entries.
 */
package app.dbmonitor;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

final class StationDataLoader implements Runnable {
    StationDataLoader(AppMain appMain) {
    }

    @Override
    public final void run() {
        while (AppMain.appState.status == 0) {
            if (AppMain.appState.ip.length() == 0) {
                SysUtil.sleep(5);
                continue;
            }
            if (AppMain.stationConn == null) {
                String url = "jdbc:postgresql://" + AppMain.appState.ip + ":5432/inv_data";
                try {
                    AppMain.stationConn = DriverManager.getConnection(url, "postgres", AppMain.password);
                    // clear runs before the lookup and finish runs after it, whether or not the
                    // lookup succeeds, because the lookup's errors are caught inside.
                    AppMain.stationRecord.clear();
                    String workstationId = AppMain.appState.stationId;

                    PreparedStatement stmt = null;
                    try {
                        stmt = AppMain.stationDb().prepareStatement("select * from s_station where id=?");
                        stmt.setString(1, workstationId);
                        ResultSet rs = stmt.executeQuery();
                        if (rs.next()) {
                            String version = rs.getString("soft_version");
                            String marking = rs.getString("mark");
                            if (workstationId.length() == 5 && marking.length() == 14) {
                                // The first eight characters of mark are read as year, month and
                                // day and joined with slashes, and that is the form passed to
                                // SysUtil.daysBetween along with today's date.
                                String dateOfMarking = marking.substring(0, 4) + "/" + marking.substring(4, 6) + "/" + marking.substring(6, 8);
                                String today = SysUtil.getDate();
                                // Math.abs makes the window two-sided: a mark 10 days before or
                                // after today qualifies, while one 11 days away does not.
                                if (Math.abs(SysUtil.daysBetween(today, dateOfMarking)) <= 10) {
                                    try {
                                        // The key passed is the station id, then the full mark,
                                        // then a trailing "2".
                                        String result = HttpUtil.fetchValue(workstationId + marking + "2", version, false);
                                        if (result.compareTo("0") >= 0 && result.length() == 1) {
                                        }
                                    } catch (Exception e) {
                                        System.err.println("gets_station 1 : " + e);
                                    }
                                }
                            }
                        }
                        rs.close();
                    } catch (Exception ex) {
                        System.err.println("gets_station 2 : " + ex);
                    } finally {
                        try {
                            stmt.close();
                        } catch (Exception ex) {
                        }
                    }
                    AppMain.stationRecord.finish();
                } catch (Exception e) {
                    // If getConnection, clear or finish throws, stationConn is left null so the
                    // next pass retries.
                    AppMain.stationConn = null;
                }
            } else if (!SysUtil.isAlive(AppMain.stationConn)) {
                AppMain.closeConnection(AppMain.stationConn);
                AppMain.stationConn = null;
            } else {
                SysUtil.sleep(5);
            }
            try {
                Thread.sleep(3L * 1000);
            } catch (Exception e) {
            }
        }
    }
}
