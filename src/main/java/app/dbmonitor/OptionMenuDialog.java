package app.dbmonitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;

import ui.Dialogs;

/**
 * The task menu: one button per option. The session's choice becomes the 1-based option, 0 when
 * the menu is closed without a choice.
 */
public final class OptionMenuDialog implements Runnable {
    public OptionMenuDialog(Shell parent, String title, String[] options) {
        AppMain.session.setChoice(0);
        Shell shell = Dialogs.dialog(parent, title, 2);
        for (int i = 0; i < options.length; i++) {
            int choice = i + 1;
            Dialogs.button(shell, options[i], e -> {
                AppMain.session.setChoice(choice);
                shell.close();
            }).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        Dialogs.button(shell, "取消", e -> shell.close());
        Dialogs.run(shell);
    }

    @Override
    public void run() {
        // the menu ran in the constructor
    }
}
