package app.dbmonitor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * What the background tasks share: the site values from the settings, the settings and station
 * lists from assist_data, and what each task last read.
 */
public final class AppState {
    public volatile int exitFlag;
    public volatile int status;
    public volatile String dbHost = "";
    public volatile String ip = "";
    public volatile String stationId = "";
    public volatile String stationCode = "";
    public volatile boolean isServerSite;
    public volatile boolean isMaintenance;
    private volatile boolean testSite;
    public volatile String pdfDir = "";

    public volatile boolean bankBalancePending = true;
    public volatile boolean snpCalcPending = true;

    public volatile boolean xdataEnabled;
    public volatile boolean shiftLockCheck;
    public volatile boolean paused;
    public volatile Vector<String> elinStations = new Vector<>();
    public volatile Vector<String> igasStations = new Vector<>();
    public volatile Vector<String> rfidStations = new Vector<>();
    public volatile Vector<String[]> tranRows = new Vector<>();
    public volatile Vector<String[]> tranDetailRows = new Vector<>();

    public volatile String sessionId = "";
    public volatile boolean syncPending;
    public volatile boolean forceFetch;
    public volatile Vector<String[]> islandRows = new Vector<>();
    public volatile String lastFetchTime = "";
    public volatile int[] tankStock = new int[1];
    public volatile Vector<String[]> pendingShifts = new Vector<>();
    public volatile boolean checkDone;
    public volatile boolean newerVersion;
    public volatile String stnid = "";
    public volatile String stnidNew = "";

    public boolean isTestSite() {
        return testSite;
    }

    /** The columns loaded from d_tran (1) and d_tran_detl (2). */
    static String tableColumns(int kind) {
        return kind == 1 ? "shift,tran_no,amount" : "shift,tran_no,item_no,amount";
    }

    /** Re-reads the site values from the settings. */
    public void refreshState() {
        Config config = AppMain.config;
        ip = dbHost = config.getServerIp();
        stationId = config.getStationId();
        stationCode = config.getStationCode();
        isServerSite = config.isPosSystemMode();
        isMaintenance = config.isMaintenance();
        testSite = config.isTestSite();
        pdfDir = config.getAppDir() + "pdf";
    }

    /** Global settings from assist_data's s_setting. */
    void loadSettings() throws SQLException {
        try (Statement statement = AppMain.conn.createStatement();
             ResultSet rs = statement.executeQuery("select xdata_enabled, shift_lock_check, paused from s_setting")) {
            boolean found = rs.next();
            xdataEnabled = found && rs.getBoolean(1);
            shiftLockCheck = found && rs.getBoolean(2);
            paused = found && rs.getBoolean(3);
        }
    }

    /** The elin, igas and rfid station lists from assist_data's s_station_group. */
    void loadStations() throws SQLException {
        Vector<String> elin = new Vector<>();
        Vector<String> igas = new Vector<>();
        Vector<String> rfid = new Vector<>();
        for (String[] row : DbUtil.loadTable(AppMain.conn, "s_station_group", "kind,station_id")) {
            if (row[0].equals("elin")) {
                elin.add(row[1]);
            } else if (row[0].equals("igas")) {
                igas.add(row[1]);
            } else if (row[0].equals("rfid")) {
                rfid.add(row[1]);
            }
        }
        elinStations = elin;
        igasStations = igas;
        rfidStations = rfid;
    }

    /** A new 3S connection asks the island data to be fetched again. */
    void onDbReady() {
        forceFetch = true;
    }

    /** Sizes tankStock to the tanks of the 3S server. */
    void attachDb(Connection connection) throws SQLException {
        sizeTanks(connection, "tank_data", "tank_no");
    }

    /** Sizes tankStock to the tanks of the Formosa system. */
    void initFormosa(Connection connection) throws SQLException {
        sizeTanks(connection, "TankData", "TankNo");
    }

    /** A new Formosa connection asks the island data to be fetched again. */
    void startFormosa(Connection connection) {
        onDbReady();
    }

    private void sizeTanks(Connection connection, String table, String column) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("select coalesce(max(" + column + "), 0) from " + table)) {
            rs.next();
            int[] stock = new int[rs.getInt(1) + 1];
            System.arraycopy(tankStock, 0, stock, 0, Math.min(stock.length, tankStock.length));
            tankStock = stock;
        }
    }
}
