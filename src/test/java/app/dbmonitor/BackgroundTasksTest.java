/*
 * Starts the program's background tasks once against prepared local databases and files, then lets
 * each test wait for one task's visible effect. start fills the databases, closes the connections
 * startProgram opened so the tasks must open their own, and renames two tables so loading from
 * them fails. Test order matters: the Order(1) test measures connection counts while the tables
 * are hidden and then restores them, unannotated tests run after it, and the Integer.MAX_VALUE
 * test runs last because it changes the settings and the config for everything after it.
 */
package app.dbmonitor;

import static app.dbmonitor.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Every background task, started as the program starts them, against the local services. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackgroundTasksTest {
    /**
     * Shift key for the day before today, used both in the inserted rows and in the expected
     * pending shifts and log lines.
     */
    private static final String YESTERDAY = SysUtil.shiftKey(-1);
    private static Path dir;

    @BeforeAll
    static void start() throws Exception {
        startProgram();
        dir = Path.of(AppMain.config.getAppDir());
        // Output files from an earlier run are deleted so waitFor sees only files the tasks write
        // in this run.
        for (String name : new String[]{"event.log", "salary.txt", "cache/shift.txt"}) {
            Files.deleteIfExists(dir.resolve(name));
        }
        // Three empty files in the pdf folder: the cleanup task should remove the .xpdf and .url
        // ones and keep the .pdf.
        for (String name : new String[]{"a.xpdf", "b.url", "c.pdf"}) {
            Files.write(dir.resolve("pdf").resolve(name), new byte[0]);
        }
        String period = SysUtil.currentPeriod();
        // Today's date as yyyyMMdd followed by six zeros, stored as the inv_data station's mark.
        String mark = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "000000";
        // The d_tran table name carries the current period, so it is created if missing; its one
        // row is what tranRows must hold. d_bank_tx gives bank A 100 and -30 and bank B 5 for the
        // balance test.
        sql("assist_data", "delete from s_setting", "insert into s_setting values (true, true, false)",
                "delete from s_station_group", "insert into s_station_group values ('elin', 'HHA01'), ('rfid', 'HHA01'), ('igas', 'HHA01')",
                "delete from shift", "insert into shift values (1, '07:00', '15:00')",
                "delete from d_bank_tx", "insert into d_bank_tx values ('A', 100), ('A', -30), ('B', 5)",
                "delete from d_cmn", "delete from s_shift_locker",
                "insert into d_cmn values ('" + YESTERDAY + "_1', 0), ('" + YESTERDAY + "_2', 100)",
                "create table if not exists d_tran_" + period + " (shift text, tran_no text, amount numeric)",
                "delete from d_tran_" + period, "insert into d_tran_" + period + " values ('" + YESTERDAY + "_1', '0001', 30)");
        sql("pos_data", "delete from shift", "insert into shift values (1, '07:00', '15:00'), (2, '15:00', '23:00')",
                "delete from shift_mark", "insert into shift_mark values ('" + SysUtil.shiftKey(-3) + "_B', '0')",
                "delete from tank_data", "insert into tank_data values (1, 'A', '92', 9000, 500), (2, 'B', '95', 9000, null), (3, 'C', '98', 9000, 300)",
                "delete from island_udp", "insert into island_udp values (1, 1, '92', 10, 300, 'ok'), (1, 2, '95', 5, 150, '')");
        sql("formosa_data", "delete from TankData", "insert into TankData values (5, 'E', '95')");
        sql("xdata", "delete from s_station", "insert into s_station values ('HHA01', 'S001', 'S001N')");
        sql("inv_data", "delete from s_station", "insert into s_station values ('HHA01', '1.0', '" + mark + "')");
        sql("salary_data", "delete from salary", "insert into salary values ('E1', '王', 30000), ('E2', '李', 28000.5)");
        // Closing and nulling these connections forces the tasks to open their own.
        for (java.sql.Connection connection : new java.sql.Connection[]{AppMain.conn, AppMain.mainConn, AppMain.formosaConn}) {
            connection.close();
        }
        AppMain.conn = AppMain.mainConn = AppMain.formosaConn = null;
        // With s_setting and salary renamed, the first loads fail; the Order(1) test checks that
        // failed attempts do not leave sessions behind.
        sql("assist_data", "alter table s_setting rename to s_setting_off");
        sql("salary_data", "alter table salary rename to salary_off");
        new AppMain().start();
        // Set after start; tank 2 has a null stock in the database, so its 77 survives the station
        // server fetch and appears in the expected {0, 500, 77, 300}, where each slot is a tank
        // number.
        AppMain.state.tankStock = new int[]{0, 0, 77, 0};
    }

    @AfterAll
    static void stop() throws Exception {
        stopTasks();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms for up to 600 tries, about a minute, and asserts once more so a
        // condition that never holds fails the test.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> rows(String db, String sql) {
        // Each row comes back joined with commas; the checked SQLException is wrapped so this can
        // run inside waitFor lambdas.
        List<String> rows = new ArrayList<>();
        try (java.sql.Connection connection = connect(db)) {
            DbUtil.query(connection, sql, null, null).forEach(row -> rows.add(String.join(",", row)));
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static int backends(String db) {
        // Counts the sessions on db through the postgres database's pg_stat_activity view; the
        // counting session belongs to postgres, so it is included only when db is postgres.
        return Integer.parseInt(rows("postgres", "select count(*) from pg_stat_activity where datname = '" + db + "'").get(0));
    }

    @Test
    @Order(1)
    void connectionsWhoseLoadFailsAreClosed() throws Exception {
        // Sessions are counted before and again 12 s later while the loads keep failing, and each
        // count may grow by at most one. The finally block restores both tables even when the
        // assertion fails, so later tests can load them.
        try {
            int assist = backends("assist_data");
            int salary = backends("salary_data");
            Thread.sleep(12000);
            assertTrue(backends("assist_data") <= assist + 1 && backends("salary_data") <= salary + 1);
        } finally {
            sql("assist_data", "alter table s_setting_off rename to s_setting");
            sql("salary_data", "alter table salary_off rename to salary");
        }
    }

    @Test
    void connectionKeeperLoadsSettingsStationsCacheAndThePeriodsRows() throws Exception {
        // One row: the single d_tran row inserted for yesterday's first shift.
        waitFor(() -> AppMain.state.tranRows.size() == 1);
        assertTrue(AppMain.state.xdataEnabled && AppMain.state.shiftLockCheck && !AppMain.state.paused);
        assertEquals(List.of("HHA01"), AppMain.state.elinStations);
        assertEquals(List.of("HHA01"), AppMain.state.igasStations);
        // The shift cache holds the assist shift row with tab-separated fields.
        assertEquals(List.of("1\t07:00\t15:00"), Files.readAllLines(dir.resolve("cache/shift.txt")));
    }

    @Test
    void postgresVersionCheckerOpensThe3SServerAndSizesTheTanks() throws Exception {
        waitFor(() -> AppMain.mainConn != null && AppMain.state.newerVersion);
        // Four slots: slot 0 plus one per tank number 1 to 3.
        waitFor(() -> AppMain.state.tankStock.length == 4);
    }

    @Test
    void stationConnectorsOpenOnlyForListedStations() throws Exception {
        waitFor(() -> AppMain.elinConn != null && AppMain.rfidConn != null && AppMain.igasConn != null);
        // Replacing the igas station list with one lacking HHA01 must make the igas connection
        // close and go back to null.
        AppMain.state.igasStations = new java.util.Vector<>(List.of("HHA02"));
        waitFor(() -> AppMain.igasConn == null);
    }

    @Test
    void salaryConnectorWritesTheSalaries() throws Exception {
        waitFor(() -> Files.exists(dir.resolve("salary.txt")));
        // Tab-separated lines ending with a total row: 30000 + 28000.5 = 58000.5.
        assertEquals(List.of("E1\t王\t30000", "E2\t李\t28000.5", "合計\t\t58000.5"), Files.readAllLines(dir.resolve("salary.txt")));
    }

    @Test
    void stationRecordIsFetchedAfterInvDataOpens() throws Exception {
        waitFor(() -> AppMain.stationRecord.entries.size() == 1);
        assertTrue(AppMain.stationConn != null && AppMain.stationRecord.pending);
        // Each entry starts with the station code and version joined by "#".
        assertTrue(AppMain.stationRecord.entries.get(0).startsWith("HHA01#1.0#"));
    }

    @Test
    void balanceTaskRunsBothFunctions() throws Exception {
        waitFor(() -> !AppMain.state.snpCalcPending);
        waitFor(() -> !rows("assist_data", "select * from d_snp").isEmpty());
        // Balances are summed per bank: A is 100 - 30 = 70 and B is 5.
        assertEquals(List.of("A,70", "B,5"), rows("assist_data", "select * from d_bank_balance order by bank"));
    }

    @Test
    void shiftCheckPublishesTheBadShiftsSortedAndLogsZeroShifts() throws Exception {
        waitFor(() -> AppMain.state.checkDone);
        List<String> shifts = new ArrayList<>();
        AppMain.state.pendingShifts.forEach(row -> shifts.add(row[0] + " " + row[1]));
        // The three bad shifts are expected in this order, while the zero-amount shift YESTERDAY_1
        // from d_cmn is written to the event log instead of being listed.
        assertEquals(List.of(SysUtil.shiftKey(-3) + " 3S待上傳", YESTERDAY + " 3S尚未建立",
                YESTERDAY + "_2 " + YESTERDAY + "_2 沒有關帳"), shifts);
        assertTrue(Files.readString(dir.resolve("event.log")).contains(YESTERDAY + "_1\t"));
        assertTrue(Files.readString(dir.resolve("event.log")).contains("班報結帳完成"));
    }

    @Test
    void stationServerFetchesFillIslandsAndTanks() throws Exception {
        waitFor(() -> AppMain.state.islandRows.size() == 1 && AppMain.state.tankStock[1] == 500);
        assertArrayEquals(new String[]{"1", "1", "92", "10", "300", "ok"}, AppMain.state.islandRows.get(0));
        // Slot 2 keeps its 77 because tank 2 has no stock value to fetch.
        assertArrayEquals(new int[]{0, 500, 77, 300}, AppMain.state.tankStock);
    }

    @Test
    void stationTaskReadsTheStnid() throws Exception {
        // stnid and stnidNew come from the xdata station row for HHA01.
        waitFor(() -> AppMain.state.stnid.equals("S001"));
        assertEquals("S001N", AppMain.state.stnidNew);
    }

    @Test
    void pdfCleanupRemovesOnlyXpdfAndUrlFiles() throws Exception {
        waitFor(() -> !Files.exists(dir.resolve("pdf/a.xpdf")) && !Files.exists(dir.resolve("pdf/b.url")));
        assertTrue(Files.exists(dir.resolve("pdf/c.pdf")));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void serverSiteOpensFormosaAndTheSqlServer() throws Exception {
        // posSystemMode is switched on and TankData renamed so the Formosa tank load fails; after
        // a new Config and refreshState the tasks retry for 35 s, and at most one extra Formosa
        // session may remain open.
        List<String> lines = new ArrayList<>(Files.readAllLines(dir.resolve("assistWeb.properties")));
        lines.replaceAll(line -> line.equals("posSystemMode=false") ? "posSystemMode=true" : line);
        Files.write(dir.resolve("assistWeb.properties"), lines);
        sql("formosa_data", "alter table TankData rename to tank_data_off");
        int formosa = backends("formosa_data");
        AppMain.config = new Config();
        AppMain.state.refreshState();
        Thread.sleep(35000);
        int leaked = backends("formosa_data") - formosa;
        // The table is restored before the assertion so a failure does not leave it renamed.
        sql("formosa_data", "alter table tank_data_off rename to TankData");
        assertTrue(leaked <= 1, leaked + " left open");
        // With TankData back, tank E numbered 5 gives six stock slots, 0 to 5.
        waitFor(() -> AppMain.formosaConn != null && AppMain.state.tankStock.length == 6);
        java.sql.Connection first = AppMain.formosaConn;
        // Terminating every formosa_data backend drops the task's connection; a different
        // connection object must then appear.
        sql("postgres", "select pg_terminate_backend(pid) from pg_stat_activity where datname = 'formosa_data'");
        waitFor(() -> AppMain.formosaConn != null && AppMain.formosaConn != first);
        waitFor(() -> AppMain.sqlServerConn != null);
        // The SQL Server connection must still be there 8 s after it opened.
        Thread.sleep(8000);
        assertNotNull(AppMain.sqlServerConn);
    }

    @Test
    void shiftKeysUseTheRocYearAcrossMonthAndYearEnds() {
        // Keys use the ROC year, 2026 - 1911 = 115: 17 Dec 2026 gives "1151217", the day after
        // 1141231 is 1150101, 2026 is no leap year so 1150228 is followed by 1150301, and 1141230
        // to 1150101 is two days; 1150230_1, 1151217_B and 115121_17 are all rejected.
        assertEquals("1151217", SysUtil.shiftKey(LocalDate.of(2026, 12, 17)));
        assertEquals("1150101", SysUtil.shiftAt("1141231", 1));
        assertEquals("1150301", SysUtil.shiftAt("1150228", 1));
        assertEquals(2, SysUtil.diffShifts("1150101", "1141230"));
        assertTrue(SysUtil.isValidShift("1151217_1"));
        assertFalse(SysUtil.isValidShift("1150230_1"));
        assertFalse(SysUtil.isValidShift("1151217_B"));
        assertFalse(SysUtil.isValidShift("115121_17"));
    }
}
