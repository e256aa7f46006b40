/*
 * Appends one tab-separated line per call to event.log, opening the file in append mode and
 * closing it on each call. The method is synchronized, so lines from threads of this process don't
 * interleave.
 */
package log;

import app.dbmonitor.AppMain;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The event log: one tab-separated line per event in event.log in the program's folder.
 */
public final class EventLog {
    private EventLog() {
    }

    public static synchronized void log(String shift, String dateTime, int kind, String user, String message) {
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(AppMain.config.getAppDir() + "event.log", true), StandardCharsets.UTF_8)) {
            writer.write(shift + "\t" + dateTime + "\t" + kind + "\t" + user + "\t" + message + "\n");
        } catch (IOException e) {
            System.err.println("EventLog : " + e);
        }
    }
}
