/*
 * Drives the main window's buttons in-process and checks what their dialogs leave behind in
 * tables, database rows, the settings file and the config. Each test queues its dialog answers
 * through TestSupport, then fires a button's Selection listeners on MainFrame.shell; the handler
 * blocks in modal dialogs while the queued steps answer them from display timers. Buttons are
 * picked by their index in the shell's widget tree: 0 leads to the task menu, 1 to the station
 * choice and 2 to the program update. Every test starts from a fresh program folder, fresh
 * connections and a fresh main shell.
 */
import static app.dbmonitor.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import app.dbmonitor.AppMain;
import app.dbmonitor.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main window's start and the jobs of its buttons. */
class MainWindowTest {
    /**
     * Built on each test's new main shell; refusesAWrongPassword reads its busy flag to check that
     * a failed login leaves the panel idle.
     */
    private MenuPanel panel;

    /**
     * startProgram runs first so each test begins from the shipped settings and fresh connections;
     * the panel then goes on a new shell stored in MainFrame.shell, which is where useButton looks
     * for buttons.
     */
    @BeforeEach
    void open() throws Exception {
        startProgram();
        MainFrame.shell = new Shell(Display.getDefault());
        panel = new MenuPanel(MainFrame.shell);
    }

    /**
     * Disposing the shell also disposes the panel's widgets, so the next test's button indexes
     * count only its own panel.
     */
    @AfterEach
    void close() {
        MainFrame.shell.dispose();
    }

    private static Path settings() {
        return Path.of(AppMain.config.getAppDir(), "assistWeb.properties");
    }

    /** Changes one line of the settings file and reads the settings again. */
    private static void setting(String key, String value) throws Exception {
        // Only a line starting with exactly the key and "=" is replaced, so a longer key that
        // merely starts with the same letters is left alone; a key with no line leaves the file
        // unchanged and adds nothing.
        List<String> lines = new ArrayList<>(Files.readAllLines(settings()));
        lines.replaceAll(line -> line.startsWith(key + "=") ? key + "=" + value : line);
        Files.write(settings(), lines);
        new AppMain();
    }

    /**
     * For each row the first cell and the last column's cell are joined by "|", so the Formosa
     * rows give "1151201_1|300" and "1151201_1|150" and the total row gives its label with 450.
     * Closing the shell ends the browse window so the button's handler can return.
     */
    private static Step read(List<String> rows) {
        return on(shell -> {
            Table table = find(shell, Table.class).get(0);
            Arrays.stream(table.getItems()).forEach(item -> rows.add(item.getText(0) + "|" + item.getText(item.getParent().getColumnCount() - 1)));
            shell.close();
        });
    }

    @Test
    void startsWithTheButtonsAndShowsTheConnectionsOpen() throws Exception {
        List<String> status = new ArrayList<>();
        // Held in a one-element array so the lambda can schedule itself again.
        Runnable[] watch = new Runnable[1];
        // MainFrame.main runs its own window, so the check is made from a timer: every 500 ms the
        // connection list is examined, and once items 0, 1 and 8 end with the connected marker
        // every button's text is recorded and the main shell closed, which lets the test carry on
        // past main.
        watch[0] = () -> {
            org.eclipse.swt.widgets.List list = find(MainFrame.shell, org.eclipse.swt.widgets.List.class).get(0);
            if (list.getItemCount() > 0 && list.getItem(0).endsWith("已連線") && list.getItem(1).endsWith("已連線")
                    && list.getItem(8).endsWith("已連線")) {
                find(MainFrame.shell, Button.class).forEach(button -> status.add(button.getText()));
                MainFrame.shell.close();
            } else {
                Display.getCurrent().timerExec(500, watch[0]);
            }
        };
        Display.getDefault().timerExec(500, watch[0]);
        MainFrame.main(new String[0]);
        // Stops any background tasks still running so they do not outlive this test.
        TestSupport.stopTasks();
        assertEquals(List.of("作業選單", "選擇加油站", "程式更新", "交易資料"), status);
    }

    @Test
    void browsesAFormosaTableWithItsTotal() throws Exception {
        // With posSystemMode on, the browse goes to the Formosa table, whose total row sums the
        // last column: 300 + 150 = 450.
        setting("posSystemMode", "true");
        sql("formosa_data", "delete from OilGunAc", "insert into OilGunAc values ('1151201_1', 1, 10, 300), ('1151201_1', 2, 5.5, 150)");
        List<String> rows = new ArrayList<>();
        // The login and then the system choice come as dialogs after the menu item; read then
        // handles the browse window itself.
        useButton(0, click("各島油槍交班累計值@"), type("登入", "clerk", "secret"), choose("台塑系統"), read(rows));
        assertEquals(List.of("1151201_1|300", "1151201_1|150", "合計|450"), rows);
    }

    @Test
    void opensNothingWhenTheSystemChoiceIsCancelled() throws Exception {
        setting("posSystemMode", "true");
        List<String> rows = new ArrayList<>();
        // Queued with answer instead of useButton because the chain is meant to stop early: after
        // the cancel no browse window opens, so read never runs and stays queued.
        answer(click("各島油槍交班累計值@"), type("登入", "clerk", "secret"), click("取消"), read(rows));
        find(MainFrame.shell, Button.class).get(0).notifyListeners(SWT.Selection, new Event());
        // An empty rows list and a step still waiting show that no browse window opened.
        assertTrue(rows.isEmpty() && !answeredAll());
        // Clearing the queue with no steps stops the poll timer, which would otherwise keep
        // looking for a dialog in later tests.
        answer();
    }

    @Test
    void refusesAWrongPassword() {
        useButton(0, click("油槽名稱設定作業★"), type("登入", "clerk", "wrong"));
        // With the wrong password no user is stored, and the panel is not left busy.
        assertEquals("", AppMain.config.getLoginUser());
        assertFalse(panel.busy);
    }

    @Test
    void sortsByAClickedHeaderAndReversesOnTheNext() throws Exception {
        sql("pos_data", "delete from tank_data", "insert into tank_data values (2, 'B', '95', 1000, 1), (10, 'C', '98', 1000, 2), (1, 'A', '92', 1000, 3)");
        List<String> rows = new ArrayList<>();
        useButton(0, click("油槽名稱設定作業★"), type("登入", "clerk", "secret"), on(shell -> {
            Table table = find(shell, Table.class).get(0);
            // The first column is compared as numbers: the rows 2, 10, 1 come out as 1, 2, 10
            // ("1210") on the first click and reversed ("1021") on the second, where text order
            // would have given "1102".
            for (int click = 0; click < 2; click++) {
                table.getColumn(0).notifyListeners(SWT.Selection, new Event());
                rows.add(table.getItem(0).getText(0) + table.getItem(1).getText(0) + table.getItem(2).getText(0));
            }
            shell.close();
        }));
        assertEquals(List.of("1210", "1021"), rows);
    }

    @Test
    void editsASettingsTableAndSavesIt() throws Exception {
        sql("pos_data", "delete from set_system", "insert into set_system values (1, 'tax', '5', '2026/12/01')");
        List<Boolean> lockedEditable = new ArrayList<>();
        useButton(0, click("系統管理參數設定★"), type("登入", "clerk", "secret"), on(shell -> {
            Table table = find(shell, Table.class).get(0);
            // setSelection sends no Selection event, so the listener is fired by hand to load the
            // row into the fields.
            table.setSelection(0);
            table.notifyListeners(SWT.Selection, new Event());
            List<Text> fields = find(shell, Text.class);
            // The fourth field's editability is recorded before any edit, for the assertion that
            // it is locked for an existing row.
            lockedEditable.add(fields.get(3).getEditable());
            fields.get(2).setText("8");
            fields.get(3).setText("changed");
            press(shell, "修改");
            // Clearing the selection and firing the event again prepares the fields for a new row,
            // of which only the first two are filled.
            table.deselectAll();
            table.notifyListeners(SWT.Selection, new Event());
            fields.get(0).setText("2");
            fields.get(1).setText("fee");
            press(shell, "新增");
            // The queue is replaced from inside this running step so the confirmation opened by a
            // later press gets answered; poll's removal of this step afterwards finds nothing left
            // to remove.
            answer(click("確定"));
            press(shell, "存檔");
            press(shell, "離開");
        }));
        assertEquals(List.of(false), lockedEditable);
        List<String> saved = new ArrayList<>();
        // The saved rows are read back straight from the database, ordered by their first column.
        for (String[] row : app.dbmonitor.DbUtil.query(TestSupport.connect("pos_data"), "select * from set_system order by 1", null, null)) {
            saved.add(String.join(",", row));
        }
        // The edited row keeps its date although "changed" was put into its locked field, and the
        // added row has empty third and fourth values.
        assertEquals(List.of("1,tax,8,2026/12/01", "2,fee,,"), saved);
    }

    /**
     * The steps are queued before the click because the button's listener runs its dialogs modally
     * and returns only when they close; the final assertion fails the test if any step never found
     * its dialog.
     */
    private void useButton(int button, Step... steps) {
        answer(steps);
        find(MainFrame.shell, Button.class).get(button).notifyListeners(SWT.Selection, new Event());
        assertTrue(answeredAll());
    }

    @Test
    void savesTheChosenStationAndKeepsTheOtherGroups() throws Exception {
        sql("assist_data", "delete from ns_cpc_station", "insert into ns_cpc_station values ('N01', '北區', '東林一站', '台北市', '127.0.0.102')");
        // A session key is set first so the assertion below can show that saving a station clears
        // it.
        AppMain.config.setSessionKey("key");
        useButton(1, choose("東林集團站"), row(0, "確定"));
        List<String> saved = Files.readAllLines(settings());
        assertTrue(saved.containsAll(List.of("serverIp=127.0.0.222", "stationCode=N01", "stationArea=北區", "otherGroup=true", "eastGroup=true")), saved::toString);
        assertEquals("", AppMain.config.getSessionKey());
        assertTrue(!AppMain.config.isOtherGroup() && AppMain.config.isEastGroup());
    }

    @Test
    void ignoresAStationWithoutAValidServerIp() throws Exception {
        sql("assist_data", "delete from elin_cpc_station", "insert into elin_cpc_station values ('E01', '一站', '台中市', 'unknown')");
        // The station's server address "unknown" is not usable, so confirming it must leave the
        // settings file identical byte for byte.
        byte[] before = Files.readAllBytes(settings());
        useButton(1, choose("非東林集團站"), row(0, "確定"));
        assertArrayEquals(before, Files.readAllBytes(settings()));
    }

    @Test
    void opensNoGroupWhenTheSingleStationIsChosen() throws Exception {
        setting("singleStation", "true");
        // With singleStation set, choosing the single-station entry opens no further dialog: the
        // on step never runs, nothing is recorded and it stays queued until answer() clears it.
        List<String> opened = new ArrayList<>();
        answer(choose("單站加油站"), on(shell -> {
            opened.add(shell.getText());
            shell.close();
        }));
        find(MainFrame.shell, Button.class).get(1).notifyListeners(SWT.Selection, new Event());
        assertTrue(opened.isEmpty() && !answeredAll(), opened::toString);
        answer();
    }

    private static Path update(String name) throws Exception {
        // Resolves the name under the program folder and creates its parent folders, without
        // creating the file itself.
        Path file = Path.of(AppMain.config.getAppDir(), name);
        Files.createDirectories(file.getParent());
        return file;
    }

    @Test
    void downloadsTheUpdateAndDropsTheBackup() throws Exception {
        // The old executable holds three bytes, so an empty file afterwards shows the update
        // replaced it; the jar is removed first so its presence afterwards shows the update
        // fetched it.
        Files.write(update("Update/assistWeb.exe"), "old".getBytes());
        Files.deleteIfExists(update("assistWeb_lib/mssql-jdbc-9.2.1.jre8.jar"));
        // The first dialog is answered yes and the second no.
        useButton(2, click("是"), click("否"));
        assertEquals(0, Files.size(update("Update/assistWeb.exe")));
        assertTrue(Files.exists(update("assistWeb_lib/mssql-jdbc-9.2.1.jre8.jar")));
        // No backup copy named assistWebx.exe may be left behind.
        assertFalse(Files.exists(update("Update/assistWebx.exe")));
    }

    @Test
    void restoresTheBackupWhenTheDownloadFails() throws Exception {
        // The update host points at a path the local server does not serve, so the download fails:
        // the executable must still read "old", and the result dialog's labels must carry the
        // failure message.
        setting("updateHost", "127.0.0.1:18080/missing");
        Files.write(update("Update/assistWeb.exe"), "old".getBytes());
        List<String> message = new ArrayList<>();
        useButton(2, click("是"), on(shell -> {
            find(shell, Label.class).forEach(label -> message.add(label.getText()));
            TestSupport.press(shell, "確定");
        }));
        assertEquals("old", Files.readString(update("Update/assistWeb.exe")));
        assertTrue(message.contains("確認更新執行檔結果 : 失敗"), message::toString);
    }
}
