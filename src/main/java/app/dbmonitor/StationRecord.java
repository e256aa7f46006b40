package app.dbmonitor;

import java.util.Vector;

/**
 * The station entries last fetched from the station server. A new inv_data connection clears
 * them and, when done, marks them pending so SessionInitTask fetches them again.
 */
public final class StationRecord {
    volatile boolean pending;
    public volatile Vector<String> entries = new Vector<>();
    public volatile String updateTime = "";

    void clear() {
        pending = false;
        entries = new Vector<>();
        updateTime = "";
    }

    void finish() {
        pending = true;
    }
}
