/*
 * Tests the transaction window against seeded rows in the pos_data tables, driving it through its
 * toolbar items, its first button and scripted dialog answers. Each test starts from the same
 * data: 60 rows in shift 1151201_1, two rows with details in 1151202_1, and one row in tran_tmp
 * shown as the live view. Checks read the table, the shell title and the window's fields, and
 * query the database directly.
 */
package app.dbmonitor;

import static app.dbmonitor.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TranWindowTest {
    private TranWindow window;

    @BeforeEach
    void open() throws Exception {
        startProgram();
        // Each of the 60 generated rows has amount 300, so the total row of shift 1151201_1 is 60
        // × 300 = 18000.
        sql("pos_data", "delete from tran", "delete from tran_tmp", "delete from tran_detl",
                "insert into tran select lpad(n::text, 4, '0'), '2026/12/01', '08:00', 1, '95', 10, 300, '1151201_1' from generate_series(1, 60) n",
                "insert into tran values ('0001', '2026/12/02', '09:00', 2, '92', 5.5, 150, '1151202_1'), ('0002', '2026/12/02', '09:05', 2, '92', 4.5, 120, '1151202_1')",
                "insert into tran_detl values ('1151202_1', '0001', 1, '92', 5.5, 150), ('1151202_1', '0002', 1, '92', 4.5, 120)",
                "insert into tran_tmp values ('0100', '2026/12/17', '10:00', 3, '98', 1, 33, '')");
        window = new TranWindow(new Shell(Display.getDefault()));
    }

    @AfterEach
    void close() {
        // Disposing the parent shell also disposes the window's shell.
        window.shell.getParent().dispose();
    }

    /**
     * Fires a selection on every item of the first toolbar whose text matches; an unknown label
     * does nothing.
     */
    private void tool(String label) {
        for (ToolItem item : find(window.shell, ToolBar.class).get(0).getItems()) {
            if (item.getText().equals(label)) {
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    private void showShift(String shift) {
        // The choice is queued before the toolbar item is fired, so it is ready for the dialog
        // that item opens.
        answer(choose(shift));
        tool("切換班別");
    }

    private int count(String sql) throws Exception {
        return DbUtil.query(AppMain.mainConn, sql, null, null).size();
    }

    @Test
    void switchesBetweenLiveAndAShift() {
        assertEquals("0100", window.table.getItem(0).getText(0));
        showShift("1151201_1");
        assertEquals("交易資料 班別 : 1151201_1", window.shell.getText());
        // 60 data rows plus one total row.
        assertEquals(61, window.table.getItemCount());
        assertEquals("18000", window.table.getItem(60).getText(6));
        assertTrue(find(window.shell, Button.class).get(0).getEnabled());
        showShift("即時");
        assertEquals("交易資料 班別 : 即時", window.shell.getText());
        // The live view shows the single tran_tmp row plus its total row.
        assertEquals(2, window.table.getItemCount());
        assertFalse(find(window.shell, Button.class).get(0).getEnabled());
    }

    @Test
    void pagesAndJumpsToTheEnds() {
        showShift("1151201_1");
        tool("下頁");
        // One page forward selects the last row of the first page.
        assertEquals(window.pageSize - 1, window.table.getSelectionIndex());
        tool("最末端");
        // The last row, at index 60, is the total row.
        assertEquals(60, window.table.getSelectionIndex());
        assertEquals("合計", window.selected0);
        tool("最前端");
        assertEquals(0, window.table.getSelectionIndex());
        assertEquals("0001", window.selected0);
    }

    @Test
    void exportsTheTableToTheChosenFile() throws Exception {
        Path file = Path.of(AppMain.config.getAppDir(), "tran.txt");
        answer(type("確定", file.toString()));
        tool("轉檔");
        List<String> lines = Files.readAllLines(file);
        assertEquals("交易序號\t日期\t時間\t槍號\t油品\t公升\t金額", lines.get(0));
        assertEquals("0100\t2026/12/17\t10:00\t3\t98\t1\t33", lines.get(1));
        // The total row leaves the text columns empty and sums only the litre and amount columns.
        assertEquals("合計\t\t\t\t\t1\t33", lines.get(2));
    }

    private void moveTo(String target, Step... confirm) {
        showShift("1151202_1");
        // Clearing the session key makes the move ask for a login first.
        AppMain.config.setSessionKey("");
        // The two fixed answers, login then target shift, come before the caller's confirmation
        // replies.
        Step[] all = new Step[confirm.length + 2];
        all[0] = type("登入", "clerk", "secret");
        all[1] = type("確定", target);
        System.arraycopy(confirm, 0, all, 2, confirm.length);
        answer(all);
        find(window.shell, Button.class).get(0).notifyListeners(SWT.Selection, new Event());
        // Fails if the move opened fewer dialogs than were scripted.
        assertTrue(answeredAll());
    }

    @Test
    void movesTheRowsAndTheirDetailsToAnotherShift() throws Exception {
        moveTo("1151203_1", reply(SWT.YES));
        assertEquals(2, count("select * from tran where shift='1151203_1'"));
        assertEquals(2, count("select * from tran_detl where shift='1151203_1'"));
        assertEquals("1151203_1", window.shiftName);
        // Two moved rows plus the total row.
        assertEquals(3, window.table.getItemCount());
    }

    @Test
    void refusesATargetThatHasTheDetailsOrIsTheSameShift() throws Exception {
        sql("pos_data", "insert into tran_detl values ('1151204_1', '0002', 1, '92', 1, 1)");
        // The target already holds a detail row, so after the YES the move ends with an OK message
        // instead of moving.
        moveTo("1151204_1", reply(SWT.YES), reply(SWT.OK));
        // Moving to the shift already shown is refused with one OK message; the rows stay in
        // 1151202_1.
        moveTo("1151202_1", reply(SWT.OK));
        assertEquals(2, count("select * from tran where shift='1151202_1'"));
        assertEquals("1151202_1", window.shiftName);
    }
}
