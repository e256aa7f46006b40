package app.dbmonitor;

import java.util.Vector;

import org.eclipse.swt.widgets.Display;

import ui.Dialogs;

/**
 * Lets the user pick a shift of the 3S transactions, or live ("即時", also on cancel), into
 * shiftData.selectedShift.
 */
final class ShiftFetcher implements Runnable {
    ShiftFetcher() {
        AppMain.shiftData.reload();
        Vector<String[]> rows = new Vector<>();
        rows.add(new String[]{"", "即時"});
        for (String shift : AppMain.shiftData.shifts) {
            rows.add(new String[]{shift, shift});
        }
        AppMain.shiftData.selectedShift = Dialogs.choose(Display.getDefault().getActiveShell(), rows);
    }

    @Override
    public void run() {
        // the choice ran in the constructor
    }
}
