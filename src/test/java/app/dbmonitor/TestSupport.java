/*
 * Test helpers: startProgram rebuilds the program folder, AppMain and its three main connections;
 * connect and sql reach the local PostgreSQL databases; find and press work on SWT widget trees.
 * answer queues Steps that poll runs from 50 ms display timers while the code under test sits in
 * modal dialogs: each tick passes the newest unanswered modal shell to the head step and drops the
 * step once it reports success. Answered shells and native windows are remembered so no step acts
 * on the same dialog twice, and reply answers GTK message boxes, which are not SWT shells, through
 * SWT's internal GTK bindings.
 */
package app.dbmonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** The program's folder, connections and test rows, and a helper that answers the next dialogs. */
public final class TestSupport {
    /**
     * Head is the next step to try; a step leaves the queue only when it returns true.
     */
    private static final Deque<Step> steps = new ArrayDeque<>();
    /**
     * Shells and GTK window handles already answered; never cleared, so a dialog left open after
     * its step is passed on as null.
     */
    private static final Set<Object> answered = new HashSet<>();

    /** One answer: true when it found its dialog (top: the newest SWT dialog, or null). */
    public interface Step {
        boolean apply(Shell top);
    }

    private TestSupport() {
    }

    /** A program folder with the shipped settings, a new AppMain, and assist, 3S and Formosa connections. */
    public static void startProgram() throws Exception {
        // The folder comes from the app.dir system property; the shipped settings are copied over
        // any earlier copy so one test's edits do not carry into the next.
        Path dir = Paths.get(System.getProperty("app.dir"));
        Files.createDirectories(dir);
        Files.copy(Paths.get("assistWeb.properties"), dir.resolve("assistWeb.properties"), StandardCopyOption.REPLACE_EXISTING);
        new AppMain();
        AppMain.conn = connect("assist_data");
        AppMain.mainConn = connect("pos_data");
        AppMain.formosaConn = connect("formosa_data");
        // The one login the tests type into login dialogs.
        sql("assist_data", "delete from s_user", "insert into s_user values ('clerk', 'secret')");
    }

    /** Ends the background tasks and waits for their threads. */
    public static void stopTasks() throws InterruptedException {
        AppMain.stop();
        // Waits with no time limit on each daemon thread named like a task, such as
        // "TankStockTask": a capital letter, word characters and one of these endings.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isDaemon() && thread.getName().matches("[A-Z]\\w+(Task|Connector|Keeper|Checker|Loader)")) {
                thread.join();
            }
        }
    }

    public static Connection connect(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db, "postgres", "");
    }

    public static void sql(String db, String... statements) throws SQLException {
        try (Connection connection = connect(db); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** Answers the dialogs that open next, one step each, in order. */
    public static void answer(Step... next) {
        // Leftover steps are dropped; calling with none empties the queue, which stops polling
        // because poll then returns without scheduling itself again.
        steps.clear();
        steps.addAll(Arrays.asList(next));
        Display.getDefault().timerExec(50, TestSupport::poll);
    }

    public static boolean answeredAll() {
        return steps.isEmpty();
    }

    private static void poll() {
        if (steps.isEmpty()) {
            return;
        }
        // Scheduled again before the step runs, so polling continues while the step's own button
        // press opens a nested modal loop.
        Display.getDefault().timerExec(50, TestSupport::poll);
        Shell top = topDialog();
        // A dialog already answered is hidden as null, so an on step waits for a new one instead
        // of acting on the old dialog again.
        if (top != null && answered.contains(top)) {
            top = null;
        }
        Step step = steps.peek();
        if (step.apply(top)) {
            steps.remove(step);
            if (top != null) {
                answered.add(top);
            }
        }
    }

    private static Shell topDialog() {
        // Picks the first visible application-modal shell in the display's list that has no
        // visible child shell, so a message opened above a dialog is chosen over the dialog.
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0
                    && Arrays.stream(shell.getShells()).noneMatch(Shell::isVisible)) {
                return shell;
            }
        }
        return null;
    }

    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        // Depth-first in child order, also searching inside matching composites; the indexes tests
        // use, such as the fourth Text field, follow this order.
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }

    public static void press(Shell shell, String label) {
        // The first button whose text matches exactly gets its Selection listeners called
        // directly; with no match an AssertionError names the dialog's title.
        for (Button button : find(shell, Button.class)) {
            if (button.getText().equals(label)) {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + shell.getText());
    }

    /** Acts on the newest SWT dialog. */
    public static Step on(Consumer<Shell> action) {
        return top -> {
            // Returning false leaves the step queued for the next tick.
            if (top == null) {
                return false;
            }
            action.accept(top);
            return true;
        };
    }

    public static Step click(String label) {
        return on(shell -> press(shell, label));
    }

    /** Types into the dialog's text fields in order, then presses the button. */
    public static Step type(String button, String... values) {
        return on(shell -> {
            // Values go to the first fields in find order; extra fields are left as they are.
            List<Text> fields = find(shell, Text.class);
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            press(shell, button);
        });
    }

    /** Picks an item of a Dialogs.choose list by its text. */
    public static Step choose(String item) {
        return on(shell -> {
            org.eclipse.swt.widgets.List list = find(shell, org.eclipse.swt.widgets.List.class).get(0);
            list.setSelection(list.indexOf(item));
            press(shell, "確定");
        });
    }

    /** Selects a row of the dialog's table and presses the button. */
    public static Step row(int index, String button) {
        return on(shell -> {
            Table table = find(shell, Table.class).get(0);
            // setSelection sends no event, so the Selection listeners are called by hand before
            // the button is pressed.
            table.setSelection(index);
            table.notifyListeners(SWT.Selection, new Event());
            press(shell, button);
        });
    }

    /** Answers a native message box: SWT.YES, SWT.NO or SWT.OK. */
    public static Step reply(int response) {
        // Ignores top and walks GTK's top-level windows for a visible GtkMessageDialog not yet
        // answered; answered.add both checks and records it, so each box is answered once. The
        // type name is copied out of the C string byte by byte, the signal name is NUL-terminated
        // for the native call, the list is freed afterwards, and false keeps the step queued when
        // no box is open.
        return top -> {
            long list = GTK.gtk_window_list_toplevels();
            boolean done = false;
            for (long item = list; item != 0 && !done; item = OS.g_list_next(item)) {
                long window = OS.g_list_data(item);
                long name = OS.G_OBJECT_TYPE_NAME(window);
                byte[] chars = new byte[C.strlen(name)];
                C.memmove(chars, name, chars.length);
                if (new String(chars).equals("GtkMessageDialog") && GTK.gtk_widget_get_visible(window)
                        && answered.add(window)) {
                    OS.g_signal_emit_by_name(window, "response\0".getBytes(), response);
                    done = true;
                }
            }
            OS.g_list_free(list);
            return done;
        };
    }
}
