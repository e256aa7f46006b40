package app.dbmonitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Time, shift and file helpers. A shift key is the date with a Republic-of-China year,
 * "YYYMMDD" (2026-12-17 is "1151217"); a shift is the key, "_" and the shift number.
 */
public final class SysUtil {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private SysUtil() {
    }

    public static void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String getTime() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    public static String getDate() {
        return LocalDate.now().format(DATE);
    }

    public static String getDateTime() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
    }

    static String shiftKey(LocalDate date) {
        return String.format("%03d%02d%02d", date.getYear() - 1911, date.getMonthValue(), date.getDayOfMonth());
    }

    private static LocalDate dateOf(String key) {
        return LocalDate.of(Integer.parseInt(key.substring(0, 3)) + 1911,
                Integer.parseInt(key.substring(3, 5)), Integer.parseInt(key.substring(5, 7)));
    }

    /** The shift key of the day that lies the given number of days from today. */
    public static String shiftKey(int days) {
        return shiftKey(LocalDate.now().plusDays(days));
    }

    /** The shift key n days after the given key. */
    public static String shiftAt(String key, int n) {
        return shiftKey(dateOf(key).plusDays(n));
    }

    /** Days from one shift key to another. */
    public static int diffShifts(String to, String from) {
        return (int) ChronoUnit.DAYS.between(dateOf(from), dateOf(to));
    }

    /** A real date key, "_" and a shift number 1 to 9. */
    public static boolean isValidShift(String shift) {
        if (!shift.matches("\\d{7}_[1-9]")) {
            return false;
        }
        try {
            dateOf(shift);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The current period, "YYYMM" with the Republic-of-China year. */
    public static String currentPeriod() {
        return shiftKey(0).substring(0, 5);
    }

    /** Days from one "yyyy/MM/dd" date to another. */
    public static long daysBetween(String from, String to) {
        return ChronoUnit.DAYS.between(LocalDate.parse(from, DATE), LocalDate.parse(to, DATE));
    }

    public static boolean isAlive(Connection connection) {
        try {
            return connection != null && connection.isValid(5);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIpAddress(String text) {
        return text.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static void copyFile(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("copyFile : " + e);
        }
    }
}
