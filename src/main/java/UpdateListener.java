/*
 * Handles the update menu item: after the user confirms, it uses HttpUtil.downloadFiles to fetch
 * the executable into an Update folder under the app directory. The JDBC driver jar is added to
 * the download when the lib folder lacks it. An executable already in the Update folder is copied
 * aside first and restored if the download fails. On success the fetched jar is copied into the
 * lib folder. If the user then agrees to restart, the server IP is cleared, the config is saved
 * and the process exits with status 3.
 */
import app.dbmonitor.SysUtil;
import app.dbmonitor.AppMain;
import app.dbmonitor.HttpUtil;

import ui.Dialogs;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UpdateListener extends SelectionAdapter {

    private MenuPanel panel;

    UpdateListener(MenuPanel panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {

        AppMain.config.setLastActionTime(SysUtil.getDateTime());

        panel.busy = true;

        AppMain.config.setLastActionTime(SysUtil.getDateTime());

        if(Dialogs.confirm(MainFrame.shell, "是否要從Google Cloud 更新執行檔嗎 ?")){
            String remoteDir = "/home/update_user/download/assistWeb_Match/";
            String updateDir = AppMain.config.getAppDir() + "Update"+ File.separator;

            File updateFolder;
            // The folder is created before anything is copied or downloaded into it.
            if(!(updateFolder = new File(updateDir)).exists()){
                updateFolder.mkdirs();
            }

            String[] files = {"assistWeb.exe"};
            String libDir = AppMain.config.getAppDir() + "assistWeb_lib/";
            // also fetch the JDBC driver when it is missing
            if(!(new File(libDir + "mssql-jdbc-9.2.1.jre8.jar")).getAbsoluteFile().exists()){
                files = new String[]{"assistWeb.exe", "mssql-jdbc-9.2.1.jre8.jar"};
            }

            String exePath = AppMain.config.getAppDir() + "Update"+ File.separator + "assistWeb.exe";
            String backupPath = AppMain.config.getAppDir() + "Update"+ File.separator + "assistWebx.exe";

            if(new File(exePath).getAbsoluteFile().exists()){
                // A backup is made only when a previous download is present; the failure branch
                // copies it back over the executable path.
                SysUtil.copyFile(new File(exePath), new File(backupPath));
            }

            boolean ok;
            if(ok = HttpUtil.downloadFiles(
                    AppMain.config.getUpdateHost(),
                    "update_user",
                    "YOUR_PASSWORD",
                    updateDir,
                    remoteDir,
                    files, true)){
                (new File(backupPath)).delete();

                // A two-entry list means the jar was requested, so it is copied from the Update
                // folder into the lib folder.
                if(files.length == 2){
                    exePath = AppMain.config.getAppDir() + "Update"+ File.separator + "mssql-jdbc-9.2.1.jre8.jar";
                    backupPath = libDir + "mssql-jdbc-9.2.1.jre8.jar";
                    SysUtil.copyFile(new File(exePath), new File(backupPath));
                }

                // Declining the restart leaves the new files in place and just ends the handler.
                if(Dialogs.confirm(MainFrame.shell, "確認更新執行檔結果 : 完成\n\n是否要重啟程式")){
                    AppMain.config.setServerIp("");

                    AppMain.saveConfig();
                    System.exit(3);
                }
            }else{
                // restore the previous executable
                if(new File(backupPath).getAbsoluteFile().exists()){
                    SysUtil.copyFile(new File(backupPath), new File(exePath));
                }

                // In this branch ok is false, so the failure text is shown and true is passed as
                // the last argument.
                Dialogs.showMessage(MainFrame.shell,  "確認更新執行檔結果 : "
                        + ((ok)?"完成\n\n請重新啟動程式":"失敗"), !ok);
            }
        }

        panel.busy = false;

        AppMain.config.setLastActionTime(SysUtil.getDateTime());
    }

}
