/*
 * Builds the main window's panel, a row of four buttons above a status list, and keeps that list
 * current by rebuilding it on the UI thread every three seconds from AppMain's connections and
 * shared state. refresh runs once from the constructor and then reschedules itself through the
 * display's timer, so it needs no thread of its own and stops once the panel is disposed.
 * statusLines is static and reads only AppMain's fields, so each pass shows whatever the
 * background tasks last wrote there.
 */
import app.dbmonitor.AppMain;
import app.dbmonitor.AppState;
import app.dbmonitor.TranWindow;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The main window's panel: a button per job and the status list, which shows every few seconds
 * what the background tasks publish.
 */
final class MenuPanel extends Composite {
    /**
     * Delay between two status refreshes, in milliseconds.
     */
    private static final int REFRESH_MILLIS = 3000;

    volatile boolean busy;
    private final org.eclipse.swt.widgets.List status;

    MenuPanel(Composite parent) {
        super(parent, SWT.NONE);
        // Four equal columns put the four buttons on one row; the status list below spans all four
        // and takes the remaining height.
        setLayout(new GridLayout(4, true));
        button("作業選單").addSelectionListener(new TaskMenuListener(this));
        button("選擇加油站").addSelectionListener(new StationListener(this));
        button("程式更新").addSelectionListener(new UpdateListener(this));
        button("交易資料").addListener(SWT.Selection, e -> new TranWindow(MainFrame.shell));
        status = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        status.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        refresh();
    }

    private Button button(String text) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return button;
    }

    private static String open(String name, Connection connection) {
        // One status line: the name, then one of two words chosen only by whether that connection
        // field is currently non-null.
        return name + " : " + (connection != null ? "已連線" : "未連線");
    }

    /** One line per connection and per value a task publishes. */
    static List<String> statusLines() {
        AppState state = AppMain.state;
        List<String> lines = new ArrayList<>(Arrays.asList(
                open("輔助系統 assist_data", AppMain.conn), open("3S 伺服器 pos_data", AppMain.mainConn),
                open("台塑系統 formosa_data", AppMain.formosaConn), open("elin_data", AppMain.elinConn),
                open("igas_data", AppMain.igasConn), open("rfid_data", AppMain.rfidConn),
                open("salary_data", AppMain.salaryConn), open("FPCC SQL Server", AppMain.sqlServerConn),
                open("站台資料 inv_data", AppMain.stationConn)));
        lines.add("3S 版本較新 : " + state.newerVersion);
        StringBuilder shifts = new StringBuilder("班別檢查" + (state.checkDone ? "完成" : "未完成") + " :");
        // Each pending shift shows its first two fields followed by a semicolon, all on one line.
        for (String[] shift : state.pendingShifts) {
            shifts.append(' ').append(shift[0]).append(' ').append(shift[1]).append(';');
        }
        lines.add(shifts.toString());
        // Slot 0 is left out because sizeTanks makes the array one longer than the highest tank
        // number, so tanks 1..n show; with the initial one-slot array this prints [].
        lines.add("油槽存量 : " + Arrays.toString(Arrays.copyOfRange(state.tankStock, 1, state.tankStock.length)));
        lines.add("島電腦 : " + state.islandRows.size() + " 筆 " + state.lastFetchTime);
        lines.add("stnid : " + state.stnid + " / " + state.stnidNew);
        lines.add("站台紀錄 : " + AppMain.stationRecord.entries.size() + " 筆 " + AppMain.stationRecord.updateTime);
        return lines;
    }

    private void refresh() {
        // A disposed panel schedules no further refresh, which ends the timer chain.
        if (isDisposed()) {
            return;
        }
        status.setItems(statusLines().toArray(new String[0]));
        // The next pass is queued on the UI thread, so the list updates every REFRESH_MILLIS
        // without blocking the window.
        getDisplay().timerExec(REFRESH_MILLIS, this::refresh);
    }
}
