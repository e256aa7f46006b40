/*
 * Handles the station menu item by rereading the group flags in AppMain.config and building one
 * {key, label} entry per enabled group, plus a single-station entry. It picks an entry directly or
 * through Dialogs.choose, then turns off every other flag. The flag left set chooses which station
 * table StationSelector is started with. If AppMain.session then holds a station row whose server
 * address is a valid IP different from the saved one, that row is copied into the config, the
 * config is saved and the session key is cleared. MenuPanel.busy stays true while this runs.
 */
import app.dbmonitor.StationSelector;
import app.dbmonitor.SysUtil;
import app.dbmonitor.AppMain;

import ui.Dialogs;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class StationListener extends SelectionAdapter {

    private MenuPanel panel;

    StationListener(MenuPanel panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {

        AppMain.config.setLastActionTime(SysUtil.getDateTime());

        // busy is raised before anything else and lowered only at the end of the method, so it
        // covers the dialog and the selector start.
        panel.busy = true;

        AppMain.config.setLastActionTime(SysUtil.getDateTime());

        // The flags are reloaded before they are read because the block after the choice turns off
        // all but one of them in this same config object.
        AppMain.config.reloadStationFlags();

        String selected = "";
        // Each entry is {key, label}: the label is what the user sees, and the key is what
        // selected is compared against below; entries are offered in the order Elin, Ns, Feng, Us,
        // station id.
        Vector<String[]> groups = new Vector<String[]>();
        if (AppMain.config.isOtherGroup()) {
            groups.addElement(new String[]{"Elin", "非東林集團站"});
        }

        if (AppMain.config.isEastGroup()) {
            groups.addElement(new String[]{"Ns", "東林集團站"});
        }

        if (AppMain.config.isSouthGroup()) {
            groups.addElement(new String[]{"Feng", "南山集團站"});
        }

        if (AppMain.config.isWestGroup()) {
            groups.addElement(new String[]{"Us", "西河集團站"});
        }

        if (AppMain.config.isSingleStation()) {
            // The single-station entry uses the configured station id as its key, so below it is
            // recognised only by not matching Elin, Ns, Feng or Us.
            groups.addElement(new String[]{AppMain.config.getStationId(), "單站加油站"});
        }

        // With one entry its key is taken without asking: with only isEastGroup true, groups has
        // size 1 and selected becomes Ns. With no entries, selected stays empty and, since no flag
        // is set, no branch further down runs.
        if (groups.size() == 1) {
            selected = groups.get(0)[0];
        } else if (groups.size() >= 2) {
            selected = Dialogs.choose(MainFrame.shell, groups);
        }

        // keep only the chosen group's flag
        if (selected.equals("Elin")) {
            AppMain.config.setEastGroup(false);
            AppMain.config.setSouthGroup(false);
            AppMain.config.setWestGroup(false);
            AppMain.config.setSingleStation(false);
        } else if (selected.equals("Ns")) {
            AppMain.config.setOtherGroup(false);
            AppMain.config.setSouthGroup(false);
            AppMain.config.setWestGroup(false);
            AppMain.config.setSingleStation(false);
        } else if (selected.equals("Feng")) {
            AppMain.config.setOtherGroup(false);
            AppMain.config.setEastGroup(false);
            AppMain.config.setWestGroup(false);
            AppMain.config.setSingleStation(false);
        } else if (selected.equals("Us")) {
            AppMain.config.setOtherGroup(false);
            AppMain.config.setEastGroup(false);
            AppMain.config.setSouthGroup(false);
            AppMain.config.setSingleStation(false);
        } else if (selected.length() > 0) {
            AppMain.config.setOtherGroup(false);
            AppMain.config.setEastGroup(false);
            AppMain.config.setSouthGroup(false);
            AppMain.config.setWestGroup(false);
        }

        // The flags are tested in the same order as they were offered; the one left set decides
        // which table name StationSelector gets.
        if (AppMain.config.isOtherGroup()) {
            (new Thread(new StationSelector(MainFrame.shell, "", "elin_cpc_station", ""))).start();

            Vector<String> station;
            // Rows for this table hold code, name, address and server IP at indexes 0 to 3; an
            // empty row leaves the configuration unchanged.
            if ((station = AppMain.session.getStationRow()).size() > 0) {
                String code = station.get(0);
                String name = station.get(1);
                String address = station.get(2);
                String serverIp = station.get(3);

                // The row is applied only if the IP is non-empty, passes SysUtil.isIpAddress and
                // differs from the saved server IP, so picking the current station again neither
                // saves nor clears the session key.
                if (serverIp.length() > 0 && SysUtil.isIpAddress(serverIp)
                        && !serverIp.equals(AppMain.config.getServerIp())) {
                    AppMain.config.setStationCode(code);
                    AppMain.config.setStationName(name);
                    AppMain.config.setStationAddress(address);
                    AppMain.config.setServerIp(serverIp);

                    AppMain.saveConfig();

                    // The session key is reset only on this path, after the new server IP has been
                    // stored and saved.
                    AppMain.config.setSessionKey("");
                }
            }
        } else if (AppMain.config.isEastGroup()) {
            (new Thread(new StationSelector(MainFrame.shell, "", "ns_cpc_station", ""))).start();

            Vector<String> station;
            // Rows for this table carry an extra area column at index 1, which moves name, address
            // and IP to indexes 2 to 4.
            if ((station = AppMain.session.getStationRow()).size() > 0) {
                String code = station.get(0);
                String area = station.get(1);
                String name = station.get(2);
                String address = station.get(3);
                String serverIp = station.get(4);
                if ((serverIp = serverIp.replace(".102", ".222")).length() > 0 && SysUtil.isIpAddress(serverIp)
                        && !serverIp.equals(AppMain.config.getServerIp())) {
                    AppMain.config.setStationCode(code);
                    AppMain.config.setStationArea(area);
                    AppMain.config.setStationName(name);
                    AppMain.config.setStationAddress(address);
                    AppMain.config.setServerIp(serverIp);

                    AppMain.saveConfig();

                    AppMain.config.setSessionKey("");
                }
            }
        } else if (AppMain.config.isSouthGroup()) {
            (new Thread(new StationSelector(MainFrame.shell, "", "feng_cpc_station", ""))).start();

            Vector<String> station;
            // Same column layout and checks as the first branch, using table feng_cpc_station.
            if ((station = AppMain.session.getStationRow()).size() > 0) {
                String code = station.get(0);
                String name = station.get(1);
                String address = station.get(2);
                String serverIp = station.get(3);

                if (serverIp.length() > 0 && SysUtil.isIpAddress(serverIp)
                        && !serverIp.equals(AppMain.config.getServerIp())) {
                    AppMain.config.setStationCode(code);
                    AppMain.config.setStationName(name);
                    AppMain.config.setStationAddress(address);
                    AppMain.config.setServerIp(serverIp);

                    AppMain.saveConfig();

                    AppMain.config.setSessionKey("");
                }

            }
        } else if (AppMain.config.isWestGroup()) {
            (new Thread(new StationSelector(MainFrame.shell, "", "us_cpc_station", ""))).start();

            Vector<String> station;
            // Same column layout and checks again, using table us_cpc_station.
            if ((station = AppMain.session.getStationRow()).size() > 0) {
                String code = station.get(0);
                String name = station.get(1);
                String address = station.get(2);
                String serverIp = station.get(3);

                if (serverIp.length() > 0 && SysUtil.isIpAddress(serverIp)
                        && !serverIp.equals(AppMain.config.getServerIp())) {
                    AppMain.config.setStationCode(code);
                    AppMain.config.setStationName(name);
                    AppMain.config.setStationAddress(address);
                    AppMain.config.setServerIp(serverIp);

                    AppMain.saveConfig();

                    AppMain.config.setSessionKey("");
                }

            }
        }

        // busy is lowered and the action time stamped here, after whichever branch ran or when
        // none did.
        panel.busy = false;
        AppMain.config.setLastActionTime(SysUtil.getDateTime());
    }

}
