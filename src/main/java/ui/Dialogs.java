package ui;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The program's small dialogs. Each runs modally to its close before it returns.
 */
public final class Dialogs {
    private Dialogs() {
    }

    /** A modal dialog shell with a grid of the given number of columns. */
    public static Shell dialog(Shell parent, String title, int columns) {
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        shell.setText(title);
        shell.setLayout(new GridLayout(columns, false));
        return shell;
    }

    public static Button button(Composite parent, String text, Listener onSelect) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, onSelect);
        return button;
    }

    /** Sizes the dialog to its content, then opens it until it is closed. */
    public static void run(Shell dialog) {
        dialog.pack();
        open(dialog);
    }

    /** A table with the given column headers that fills the dialog. */
    public static Table table(Shell dialog, java.util.List<String> header) {
        Table table = new Table(dialog, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData size = new GridData(SWT.FILL, SWT.FILL, true, true);
        size.heightHint = 300;
        table.setLayoutData(size);
        for (String name : header) {
            new TableColumn(table, SWT.NONE).setText(name);
        }
        return table;
    }

    /** Opens the dialog and dispatches events until it is closed. */
    public static void open(Shell dialog) {
        Display display = dialog.getDisplay();
        dialog.open();
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Lists the rows by their last column; the chosen row's first column, "" on cancel. */
    public static String choose(Shell parent, Vector<String[]> rows) {
        Shell shell = dialog(parent, "請選擇", 2);
        List list = new List(shell, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        for (String[] row : rows) {
            list.add(row[row.length - 1]);
        }
        String[] chosen = {""};
        Listener ok = e -> {
            if (list.getSelectionIndex() >= 0) {
                chosen[0] = rows.get(list.getSelectionIndex())[0];
            }
            shell.close();
        };
        list.addListener(SWT.DefaultSelection, ok);
        button(shell, "確定", ok);
        button(shell, "取消", e -> shell.close());
        run(shell);
        return chosen[0];
    }

    /** Asks a yes/no question. */
    public static boolean confirm(Shell parent, String text) {
        Shell shell = dialog(parent, "確認", 2);
        Label label = new Label(shell, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        boolean[] yes = {false};
        button(shell, "是", e -> {
            yes[0] = true;
            shell.close();
        });
        button(shell, "否", e -> shell.close());
        run(shell);
        return yes[0];
    }

    public static void showMessage(Shell parent, String text, boolean isError) {
        Shell shell = dialog(parent, isError ? "錯誤" : "訊息", 2);
        new Label(shell, SWT.NONE).setImage(shell.getDisplay().getSystemImage(isError ? SWT.ICON_ERROR : SWT.ICON_INFORMATION));
        new Label(shell, SWT.WRAP).setText(text);
        button(shell, "確定", e -> shell.close());
        run(shell);
    }

    /**
     * Asks for one line of text of at most limit characters (0: any length), each of them in
     * allowed (null: any); "" on cancel.
     */
    public static String input(Shell parent, String title, String label, String initial, int limit, String allowed) {
        Shell shell = dialog(parent, title, 2);
        new Label(shell, SWT.NONE).setText(label);
        Text text = new Text(shell, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (limit > 0) {
            text.setTextLimit(limit);
        }
        text.setText(initial);
        if (allowed != null) {
            text.addListener(SWT.Verify, e -> e.doit = e.text.chars().allMatch(c -> allowed.indexOf(c) >= 0));
        }
        String[] result = {""};
        button(shell, "確定", e -> {
            result[0] = text.getText();
            shell.close();
        });
        button(shell, "取消", e -> shell.close());
        run(shell);
        return result[0];
    }
}
