package app.dbmonitor;

import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

import ui.Dialogs;

/**
 * Asks for shifts, one per row of editList: label, length, allowed characters, field name and
 * initial value. OK sets shiftData.loaded and selectedShifts; cancel leaves loaded false.
 */
final class ShiftLoader implements Runnable {
    ShiftLoader(Shell parent, String title, Vector<String[]> editList) {
        for (String[] field : editList) {
            String value = Dialogs.input(parent, title.length() > 0 ? title : field[0], field[0], field[4],
                    Integer.parseInt(field[1]), field[2]);
            if (value.length() == 0) {
                return;
            }
            AppMain.shiftData.selectedShifts.add(value);
        }
        AppMain.shiftData.loaded = true;
    }

    @Override
    public void run() {
        // the input ran in the constructor
    }
}
