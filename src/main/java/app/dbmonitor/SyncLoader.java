package app.dbmonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ui.Dialogs;

/**
 * The login. With keepSession, a user already logged in with a session key is not asked again.
 * A user and password found in assist_data's s_user set the login user and a new session key;
 * cancel or a wrong password leave the login user empty.
 */
public final class SyncLoader implements Runnable {
    public SyncLoader(Shell parent, boolean keepSession) {
        if (keepSession && AppMain.config.getSessionKey().length() > 0 && AppMain.config.getLoginUser().length() > 0) {
            return;
        }
        AppMain.config.setLoginUser("");
        AppMain.config.setSessionKey("");
        Shell shell = Dialogs.dialog(parent, "登入", 2);
        new Label(shell, SWT.NONE).setText("帳號");
        Text user = new Text(shell, SWT.BORDER);
        user.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(shell, SWT.NONE).setText("密碼");
        Text password = new Text(shell, SWT.BORDER | SWT.PASSWORD);
        password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Dialogs.button(shell, "登入", e -> {
            if (isUser(user.getText(), password.getText())) {
                AppMain.config.setLoginUser(user.getText());
                AppMain.config.setSessionKey(newSessionId());
            }
            shell.close();
        });
        Dialogs.button(shell, "取消", e -> shell.close());
        Dialogs.run(shell);
    }

    private static boolean isUser(String user, String password) {
        Connection connection = AppMain.getAssistConnection();
        if (connection == null) {
            return false;
        }
        try (PreparedStatement statement = connection.prepareStatement("select 1 from s_user where user_id=? and password=?")) {
            statement.setString(1, user);
            statement.setString(2, password);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next();
            }
        } catch (Exception e) {
            System.err.println("SyncLoader : " + e);
            return false;
        }
    }

    static String newSessionId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public void run() {
        // the login ran in the constructor
    }
}
