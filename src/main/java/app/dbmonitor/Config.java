/*
 * Reads assistWeb.properties as UTF-8 from the program folder into memory on construction, answers
 * the typed getters from that copy and writes it back only when save is called. The five station
 * group flags come from a second read of the same file into a throwaway Properties, so they never
 * live in props and save cannot write them; reloadStationFlags re-reads them from disk. A missing
 * or unreadable file is only logged, leaving every value empty or false. set and save share the
 * object's lock so a store cannot run in the middle of a change.
 */
package app.dbmonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings file assistWeb.properties in the program's folder. The station group flags are
 * kept apart: their setters change only memory, so saving never writes them.
 */
public final class Config {
    private final Properties props = new Properties();
    /**
     * Login user and session key live only in memory and never go into the file.
     */
    private volatile String loginUser = "";
    private volatile String sessionKey = "";
    private boolean otherGroup;
    private boolean eastGroup;
    private boolean southGroup;
    private boolean westGroup;
    private boolean singleStation;

    public Config() {
        read(props);
        reloadStationFlags();
    }

    /** The program's folder, ending with a separator (system property app.dir, else the working folder). */
    public String getAppDir() {
        // The working folder is the fallback; a separator is appended so callers can add a file
        // name directly, e.g. /opt/app becomes /opt/app/.
        String dir = System.getProperty("app.dir", System.getProperty("user.dir"));
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    private File file() {
        return new File(getAppDir() + "assistWeb.properties");
    }

    private void read(Properties target) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file()), StandardCharsets.UTF_8)) {
            // Loading through a Reader keeps non-ASCII values intact as UTF-8, where the
            // InputStream form of Properties.load would read ISO-8859-1.
            target.load(reader);
        } catch (IOException e) {
            System.err.println("Config : " + e);
        }
    }

    synchronized void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file()), StandardCharsets.UTF_8)) {
            // props still holds the group keys as first read from the file, so changes made
            // through the group setters never reach it.
            props.store(writer, null);
        } catch (IOException e) {
            System.err.println("Config.save : " + e);
        }
    }

    /** Re-reads the station group flags from the file. */
    public void reloadStationFlags() {
        Properties stored = new Properties();
        read(stored);
        // parseBoolean gives true only for "true" in any letter case; a missing key gives false.
        otherGroup = Boolean.parseBoolean(stored.getProperty("otherGroup"));
        eastGroup = Boolean.parseBoolean(stored.getProperty("eastGroup"));
        southGroup = Boolean.parseBoolean(stored.getProperty("southGroup"));
        westGroup = Boolean.parseBoolean(stored.getProperty("westGroup"));
        singleStation = Boolean.parseBoolean(stored.getProperty("singleStation"));
    }

    private String get(String key) {
        // Missing keys read as "" and values are trimmed, so a key holding only spaces also reads
        // as empty.
        return props.getProperty(key, "").trim();
    }

    private synchronized void set(String key, String value) {
        props.setProperty(key, value);
    }

    public void setLastActionTime(String time) {
        set("lastActionTime", time);
    }

    public boolean isPosSystemMode() {
        return Boolean.parseBoolean(get("posSystemMode"));
    }

    public boolean isMaintenance() {
        return Boolean.parseBoolean(get("maintenance"));
    }

    public boolean isTestSite() {
        return Boolean.parseBoolean(get("testSite"));
    }

    public String getPassword() {
        return get("dbPassword");
    }

    public String getUpdateHost() {
        return get("updateHost");
    }

    /** The host whose assist_data holds the station lists of the groups. */
    public String getListHost() {
        return get("listHost");
    }

    public String getServerIp() {
        return get("serverIp");
    }

    public void setServerIp(String ip) {
        set("serverIp", ip);
    }

    public String getStationId() {
        return get("stationId");
    }

    public String getStationCode() {
        return get("stationCode");
    }

    public void setStationCode(String code) {
        set("stationCode", code);
    }

    public void setStationName(String name) {
        set("stationName", name);
    }

    public void setStationAddress(String address) {
        set("stationAddress", address);
    }

    public void setStationArea(String area) {
        set("stationArea", area);
    }

    public String getLoginUser() {
        return loginUser;
    }

    void setLoginUser(String user) {
        loginUser = user;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String key) {
        sessionKey = key;
    }

    public boolean isOtherGroup() {
        return otherGroup;
    }

    public void setOtherGroup(boolean on) {
        // Changes only the in-memory flag; the next reloadStationFlags replaces it with the file's
        // value.
        otherGroup = on;
    }

    public boolean isEastGroup() {
        return eastGroup;
    }

    public void setEastGroup(boolean on) {
        eastGroup = on;
    }

    public boolean isSouthGroup() {
        return southGroup;
    }

    public void setSouthGroup(boolean on) {
        southGroup = on;
    }

    public boolean isWestGroup() {
        return westGroup;
    }

    public void setWestGroup(boolean on) {
        westGroup = on;
    }

    public boolean isSingleStation() {
        return singleStation;
    }

    public void setSingleStation(boolean on) {
        singleStation = on;
    }
}
