package app.dbmonitor;

import java.util.Vector;

/**
 * The shifts of the 3S transactions and what the user picked among them.
 */
public final class ShiftData {
    volatile boolean loaded;
    Vector<String> shifts = new Vector<>();
    final Vector<String> selectedShifts = new Vector<>();
    volatile String selectedShift = "";

    /** Forgets the last pick and re-reads the shifts that hold transactions. */
    void reload() {
        clear();
        Vector<String> found = new Vector<>();
        try {
            for (String[] row : DbUtil.query(AppMain.mainConnection(), "select distinct shift from tran order by shift desc", null, null)) {
                found.add(row[0]);
            }
        } catch (Exception e) {
            System.err.println("ShiftData.reload : " + e);
        }
        shifts = found;
    }

    void clear() {
        loaded = false;
        selectedShifts.clear();
        selectedShift = "";
    }
}
