/*
 * Handles the task menu item by showing one of two option lists through OptionMenuDialog, chosen
 * by AppMain.config.isPosSystemMode. It then reads the picked 1-based index back from
 * AppMain.session and starts a DataBrowser or an editor for that index's table on its own thread.
 * A positive pick first starts a SyncLoader, and the handler stops if no login user is set after
 * that. In POS mode the tables come from the assist or POS connection, and some options ask which
 * of the two to use. Otherwise every entry uses the management connection. MenuPanel.busy is true
 * while the handler runs.
 */
import app.dbmonitor.AppMain;
import app.dbmonitor.ColumnEditor;
import app.dbmonitor.LookupEditor;
import app.dbmonitor.OptionMenuDialog;
import app.dbmonitor.PriceEditor;
import app.dbmonitor.SysUtil;
import app.dbmonitor.SyncLoader;
import app.dbmonitor.TableEditor;

import ui.Dialogs;

import view.DataBrowser;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class TaskMenuListener extends SelectionAdapter {

    private MenuPanel panel;

    TaskMenuListener(MenuPanel panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        // busy is set first, so each early return below must lower it itself before leaving.
        panel.busy = true;

        AppMain.config.setLastActionTime(SysUtil.getDateTime());

        if (AppMain.config.isPosSystemMode()) {
            // The labels double as window titles: options[choice - 1] turns the 1-based pick into
            // a title, so reordering or inserting a label shifts which table each number below
            // opens.
            String[] options = new String[]{"交班時間查詢作業@", "各島油槍油品查詢作業@", "油槽名稱查詢作業@",
                    "各島油槍交班累計值@", "產品基本資料查詢作業",
                    "副產品進貨", "油槽進油", "簽帳客戶", "簽帳車號", "簽帳折讓設定", "交易明細異動資料檔"};
            // The choice is reset to 0 before the dialog so a pick left from an earlier menu is
            // not reused; a 0 read back opens nothing.
            AppMain.session.setChoice(0);
            (new Thread(new OptionMenuDialog(MainFrame.shell, "台塑系統選項", options))).start();

            Connection connection;
            DataBrowser browser;

            int choice;
            // Only a positive pick starts the SyncLoader; if the login user is empty afterwards,
            // the handler returns without opening anything and without stamping the action time.
            if ((choice = AppMain.session.getChoice()) > 0) {
                (new Thread(new SyncLoader(MainFrame.shell, true))).start();
                if (AppMain.config.getLoginUser().length() == 0) {
                    panel.busy = false;
                    return;
                }
            }

            // Choice 1 always uses the assist connection with table shift, and it is the only
            // POS-mode browse that passes true as the third of the four boolean arguments.
            if (choice == 1) {
                connection = AppMain.getAssistConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "shift", 0.9, 0.85, 0.5, false, false, true, false, 12);
                (new Thread(browser)).start();
            } else if (choice == 2) {
                // Choices 2 to 4 ask which system to browse: key 1 opens the assist connection
                // with one table name, key 2 the POS connection with another, and any other key
                // starts nothing.
                Vector<String[]> systems = new Vector<String[]>();
                systems.addElement(new String[]{"1", "輔助系統"});
                systems.addElement(new String[]{"2", "台塑系統"});

                String selected;

                if ((selected = Dialogs.choose(MainFrame.shell, systems)).equals("1")) {
                    connection = AppMain.getAssistConnection();
                    browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                            connection, "set_island", 0.9, 0.85, 0.5, false, false, false, false, 12);
                    (new Thread(browser)).start();
                } else if (selected.equals("2")) {
                    connection = AppMain.getPosConnection();
                    browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                            connection, "OilGunSt", 0.9, 0.85, 0.5, false, false, false, false, 12);
                    (new Thread(browser)).start();
                }
            } else if (choice == 3) {
                Vector<String[]> systems = new Vector<String[]>();
                systems.addElement(new String[]{"1", "輔助系統"});
                systems.addElement(new String[]{"2", "台塑系統"});
                String selected;

                if ((selected = Dialogs.choose(MainFrame.shell, systems)).equals("1")) {
                    connection = AppMain.getAssistConnection();
                    browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                            connection, "tank_data", 0.9, 0.85, 0.5, false, false, false, false, 12);
                    (new Thread(browser)).start();
                } else if (selected.equals("2")) {
                    connection = AppMain.getPosConnection();
                    browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                            connection, "TankData", 0.9, 0.85, 0.5, false, false, false, false, 12);
                    (new Thread(browser)).start();
                }
            } else if (choice == 4) {
                Vector<String[]> systems = new Vector<String[]>();
                systems.addElement(new String[]{"1", "輔助系統"});
                systems.addElement(new String[]{"2", "台塑系統"});
                String selected;

                if ((selected = Dialogs.choose(MainFrame.shell, systems)).equals("1")) {
                    connection = AppMain.getAssistConnection();
                    browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                            connection, "gun_total", 0.9, 0.85, 0.5, false, false, false, true, 12);
                    (new Thread(browser)).start();
                } else if (selected.equals("2")) {
                    // For gun totals the POS variant passes 1.0, 0.9, 0.6 instead of 0.9, 0.85,
                    // 0.5, and both variants set the last boolean to true.
                    connection = AppMain.getPosConnection();
                    browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                            connection, "OilGunAc", 1.0, 0.9, 0.6, false, false, false, true, 12);
                    (new Thread(browser)).start();
                }
            } else if (choice == 5) {
                // Choices 5 to 11 go straight to the POS connection without asking; of these, 6,
                // 7, 10 and 11 pass true as the last boolean.
                connection = AppMain.getPosConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "ProdSets", 0.9, 0.85, 0.5, false, false, false, false, 12);
                (new Thread(browser)).start();
            } else if (choice == 6) {
                connection = AppMain.getPosConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "SubsRecv", 0.9, 0.85, 0.5, false, false, false, true, 12);
                (new Thread(browser)).start();
            } else if (choice == 7) {
                connection = AppMain.getPosConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "TankRecv", 1.0, 0.9, 0.6, false, false, false, true, 12);
                (new Thread(browser)).start();
            } else if (choice == 8) {
                connection = AppMain.getPosConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "Customer", 1.0, 0.9, 0.6, false, false, false, false, 12);
                (new Thread(browser)).start();
            } else if (choice == 9) {
                connection = AppMain.getPosConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "CarDatas", 1.0, 0.9, 0.6, false, false, false, false, 12);
                (new Thread(browser)).start();
            } else if (choice == 10) {
                connection = AppMain.getPosConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "CustProdDisc", 1.0, 0.9, 0.6, false, false, false, true, 12);
                (new Thread(browser)).start();
            } else if (choice == 11) {
                // Choice 11 is the last label in this list; a larger pick matches no branch and
                // opens nothing, although the SyncLoader was already started.
                connection = AppMain.getPosConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "TradeDat", 1.0, 0.9, 0.6, false, false, false, true, 12);
                (new Thread(browser)).start();
            }

        } else {
            // The management list has 14 labels, one per branch below, and each branch gets its
            // connection from AppMain.getManageConnection.
            String[] options = new String[]{"系統管理參數設定★", "油槽名稱設定作業★", "油庫名稱設定作業★",
                    "油槽進油登錄作業★", "泵島槍號設定作業★", "各班交班時間設定★", "常用代碼設定作業★",
                    "主油調價設定作業★", "商品編號設定作業★", "商品條碼設定作業★",
                    "VIP卡點數兌換設定★",
                    "VIP卡(付款類)折扣積點設定★",
                    "VIP卡(商品類)折扣積點設定★", "泵島售價設定作業★"};
            // As in the other mode, the reset keeps a stale pick from being acted on.
            AppMain.session.setChoice(0);
            (new Thread(new OptionMenuDialog(MainFrame.shell, "3S管理選項", options))).start();

            int choice;
            Connection connection;
            DataBrowser browser;

            // Same gate as above: a positive pick starts the SyncLoader, and an empty login user
            // ends the handler early.
            if ((choice = AppMain.session.getChoice()) > 0) {
                (new Thread(new SyncLoader(MainFrame.shell, true))).start();
                if (AppMain.config.getLoginUser().length() == 0) {
                    panel.busy = false;
                    return;
                }
            }

            // Choice 1 opens TableEditor on set_system with "@3@"; choices 7 and 8 pass longer
            // @-delimited strings, and the other editors pass an empty one.
            if (choice == 1) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "set_system", "@3@"))).start();
            } else if (choice == 2) {
                // Choice 2 browses tank_data with the same size and boolean arguments as the
                // assist-connection tank_data browse in POS mode.
                connection = AppMain.getManageConnection();
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "tank_data", 0.9, 0.85, 0.5, false, false, false, false, 12);
                (new Thread(browser)).start();
            } else if (choice == 3) {
                connection = AppMain.getManageConnection();
                (new Thread(new LookupEditor(MainFrame.shell,
                        options[choice - 1], connection, "oil_source", ""))).start();
            } else if (choice == 4) {
                // ColumnEditor also receives the int array {0, 7, 17} together with table
                // oil_change.
                connection = AppMain.getManageConnection();
                (new Thread(new ColumnEditor(MainFrame.shell,
                        options[choice - 1], connection, "oil_change", new int[]{
                        0, 7, 17}, ""))).start();
            } else if (choice == 5) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "set_island", ""))).start();
            } else if (choice == 6) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "shift", ""))).start();
            } else if (choice == 7) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "cd_data", "@1@2@"))).start();
            } else if (choice == 8) {
                connection = AppMain.getManageConnection();
                (new Thread(new PriceEditor(MainFrame.shell,
                        options[choice - 1], connection, "adj_price", "@0@1@2@3@4@5@"))).start();
            } else if (choice == 9) {
                // Only this branch checks the management connection for null; on null it lowers
                // busy and returns without stamping the action time.
                if ((connection = AppMain.getManageConnection()) == null) {
                    panel.busy = false;
                    return;
                }

                // The product browse differs from every other: 0.35 as the third number, true for
                // the first three booleans, and 10 instead of 12 as the last argument.
                browser = new DataBrowser(MainFrame.shell, options[choice - 1],
                        connection, "product", 1.0, 0.9, 0.35, true, true, true, false, 10);
                (new Thread(browser)).start();
            } else if (choice == 10) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "barcode_product", ""))).start();
            } else if (choice == 11) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "vip_set_disc", ""))).start();
            } else if (choice == 12) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "vip_paym_pnt_disc", ""))).start();
            } else if (choice == 13) {
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "vip_prod_pnt_disc", ""))).start();
            } else if (choice == 14) {
                // Choice 14 is the last label; a larger pick opens nothing.
                connection = AppMain.getManageConnection();
                (new Thread(new TableEditor(MainFrame.shell,
                        options[choice - 1], connection, "set_islanddisc", ""))).start();
            }
        }

        // Reached after every branch except the early returns above.
        panel.busy = false;

        AppMain.config.setLastActionTime(SysUtil.getDateTime());
    }

}
