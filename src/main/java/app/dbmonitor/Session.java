package app.dbmonitor;

import java.util.Vector;

/**
 * What the user chose in the current session: the menu option and the station row.
 */
public final class Session {
    private volatile int choice;
    private volatile Vector<String> stationRow = new Vector<>();

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    /** The chosen station's row, empty when nothing was chosen. */
    public Vector<String> getStationRow() {
        return stationRow;
    }

    void setStationRow(Vector<String> row) {
        stationRow = row;
    }
}
