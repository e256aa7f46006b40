/*
 * Writes each row of AppMain.salaryService.rows as one tab-joined line, sums the third column, and
 * adds a final total line, all in UTF-8.
 */
package app.dbmonitor;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the loaded salary rows and their total to salary.txt in the program's folder.
 */
final class SalaryWriter {
    void write() throws Exception {
        List<String> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (String[] row : AppMain.salaryService.rows) {
            lines.add(String.join("\t", row));
            // An empty third cell counts as zero. Other non-numeric text throws before anything is
            // written.
            total = total.add(new BigDecimal(row[2].isEmpty() ? "0" : row[2]));
        }
        // The two tabs put the total under the third column.
        lines.add("合計\t\t" + total.toPlainString());
        Files.write(new File(AppMain.config.getAppDir() + "salary.txt").toPath(), lines, StandardCharsets.UTF_8);
    }
}
