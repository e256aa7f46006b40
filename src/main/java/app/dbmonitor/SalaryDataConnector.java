package app.dbmonitor;

import java.sql.DriverManager;

/**
 * Keeps AppMain.salaryConn open to salary_data and reloads salary data on each new connection.
 */
final class SalaryDataConnector implements Runnable {
    SalaryDataConnector(AppMain appMain) {
    }

    @Override
    public final void run() {
        while (AppMain.appState.status == 0) {
            if (AppMain.appState.ip.length() == 0) {
                SysUtil.sleep(5);
                continue;
            }

            if (AppMain.salaryConn == null) {
                String srvUrl = "jdbc:postgresql://" + AppMain.appState.ip + ":5432/salary_data";

                try {
                    AppMain.salaryConn = DriverManager.getConnection(srvUrl, "postgres", AppMain.password);
                    AppMain.salaryConn.setAutoCommit(true);

                    // load() runs before write(). If either throws, salaryConn is closed and cleared,
                    // and the whole sequence repeats on the next pass.
                    AppMain.salaryService.load();
                    AppMain.salaryWriter.write();
                } catch (Exception e) {
                    AppMain.closeConnection(AppMain.salaryConn);
                    AppMain.salaryConn = null;
                }
            } else {
                // Dropped whenever conn is null, not on its own liveness.
                if (AppMain.conn == null) {
                    AppMain.closeConnection(AppMain.salaryConn);
                    AppMain.salaryConn = null;
                } else {
                    SysUtil.sleep(15);
                }
            }

            SysUtil.sleep(5);
        }
    }
}
