/*
 * Asks for a file path, offering export.txt in the program folder, then writes the table's column
 * titles and each row's cell texts as tab-separated UTF-8 lines, replacing any file already at
 * that path. An empty answer cancels, and a write failure is shown in a message dialog rather than
 * thrown.
 */
package app.dbmonitor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import ui.Dialogs;

/**
 * Writes a table, its headers first, to a tab-separated file the user names.
 */
final class Exporter {
    private Exporter() {
    }

    static void export(Shell parent, Table table) {
        String path = Dialogs.input(parent, "轉檔", "檔案", AppMain.config.getAppDir() + "export.txt", 0, null);
        if (path.length() == 0) {
            return;
        }
        List<String> lines = new ArrayList<>();
        List<String> cells = new ArrayList<>();
        for (TableColumn column : table.getColumns()) {
            cells.add(column.getText());
        }
        lines.add(String.join("\t", cells));
        for (TableItem item : table.getItems()) {
            cells.clear();
            // One cell per table column, so every row line has as many fields as the header line.
            for (int i = 0; i < table.getColumnCount(); i++) {
                cells.add(item.getText(i));
            }
            lines.add(String.join("\t", cells));
        }
        try {
            Files.write(new File(path).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Dialogs.showMessage(parent, "轉檔失敗 : " + e.getMessage(), true);
        }
    }
}
