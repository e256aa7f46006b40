package app.dbmonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A local copy of assist_data's shift times, cache/shift.txt in the program's folder, written
 * anew on each new assist_data connection.
 */
final class DbCache {
    void reload() throws Exception {
        List<String> lines = new ArrayList<>();
        for (String[] row : DbUtil.loadTable(AppMain.conn, "shift", "shift,begin_time,end_time")) {
            lines.add(String.join("\t", row));
        }
        File file = new File(AppMain.config.getAppDir() + "cache", "shift.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }
}
