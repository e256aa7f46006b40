import app.dbmonitor.AppMain;

import ui.Dialogs;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's start: the main window with its MenuPanel, and every background task. Closing
 * the window ends the tasks and the program.
 */
public final class MainFrame {
    static Shell shell;

    public static void main(String[] args) {
        Display display = Display.getDefault();
        shell = new Shell(display);
        shell.setText("加油站後台監控");
        shell.setLayout(new FillLayout());
        AppMain appMain = new AppMain();
        new MenuPanel(shell);
        appMain.start();
        shell.setSize(720, 520);
        Dialogs.open(shell);
        AppMain.stop();
        display.dispose();
    }
}
