/*
 * Holds the program-wide settings, shared state, helpers and database connections as static fields
 * that the background tasks and windows read and write. The constructor must run before start: it
 * loads Config, which AppState.refreshState reads, and creates the PDF folder. start launches one
 * daemon thread per task, holding back IgasDataConnector until loadGate has been taken and
 * released, while stop only sets flags the tasks poll. The connection fields are volatile because
 * connector threads replace them while the UI thread reads them.
 */
package app.dbmonitor;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The program's core: settings, shared state and the connections the background tasks keep.
 */
public final class AppMain {
    public static Config config;
    public static final Session session = new Session();
    public static AppState state;
    public static AppState appState;
    public static final DbCache cache = new DbCache();
    public static final ShiftData shiftData = new ShiftData();
    public static final StationRecord stationRecord = new StationRecord();
    public static final SalaryService salaryService = new SalaryService();
    public static final SalaryWriter salaryWriter = new SalaryWriter();
    public static final ReentrantLock loadGate = new ReentrantLock();
    public static String password = "";

    /**
     * Each field is null until its connector sets it; the getters below hand out these same fields
     * under other names.
     */
    public static volatile Connection conn;
    public static volatile Connection mainConn;
    public static volatile Connection formosaConn;
    public static volatile Connection elinConn;
    public static volatile Connection igasConn;
    public static volatile Connection rfidConn;
    public static volatile Connection salaryConn;
    public static volatile Connection sqlServerConn;
    public static volatile Connection stationConn;

    public AppMain() {
        // Config is created first because refreshState reads AppMain.config.
        config = new Config();
        // state and appState name the same object.
        state = appState = new AppState();
        password = config.getPassword();
        state.refreshState();
        new File(state.pdfDir).mkdirs();
    }

    /** Starts every background task on its own thread. */
    public List<Thread> start() {
        Runnable[] tasks = {new BalanceTask(this), new ConnectionKeeper(this), new ElinDataConnector(this),
                new FormosaDataConnector(this), new IgasDataConnector(this), new PdfCleanupTask(this),
                new PostgresVersionChecker(this), new RfidDataConnector(this), new SalaryDataConnector(this),
                new SessionInitTask(this), new ShiftCheckTask(this), new ShiftSyncTask(this),
                new SqlServerConnector(this), new StationDataLoader(this), new StationTask(this),
                new TankStockTask(this)};
        List<Thread> threads = new ArrayList<>();
        for (Runnable task : tasks) {
            // Only IgasDataConnector is wrapped to wait for the station lists; every other task
            // starts at once.
            Runnable run = task instanceof IgasDataConnector ? () -> afterStationLists(task) : task;
            Thread thread = new Thread(run, task.getClass().getSimpleName());
            // Daemon threads do not keep the JVM alive, so the process can end once main returns
            // even while a task is still looping.
            thread.setDaemon(true);
            thread.start();
            threads.add(thread);
        }
        return threads;
    }

    /** Runs the task once ConnectionKeeper has loaded the station lists and released loadGate. */
    private static void afterStationLists(Runnable task) {
        // Polls until some thread holds loadGate or exit is requested.
        while (state.exitFlag == 0 && !loadGate.isLocked()) {
            SysUtil.sleep(1);
        }
        // lock blocks until the holder releases the gate; if exit was requested first the gate is
        // free, lock returns at once and the task still runs.
        loadGate.lock();
        loadGate.unlock();
        task.run();
    }

    /** Asks every background task to end. */
    public static void stop() {
        // Nothing here interrupts or joins the threads; each task has to notice these flags
        // itself.
        state.exitFlag = 1;
        state.status = 1;
    }

    public static Connection getAssistConnection() {
        return conn;
    }

    public static Connection detailConnection() {
        return conn;
    }

    public static Connection getManageConnection() {
        return mainConn;
    }

    public static Connection mainConnection() {
        return mainConn;
    }

    public static Connection getPosConnection() {
        return formosaConn;
    }

    public static Connection stationDb() {
        return stationConn;
    }

    public static void saveConfig() {
        config.save();
    }

    /**
     * Null is accepted and close errors are only logged, so callers can pass a connection in any
     * state.
     */
    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            System.err.println("closeConnection : " + e);
        }
    }
}
