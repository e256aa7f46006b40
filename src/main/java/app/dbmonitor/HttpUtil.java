package app.dbmonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests to the station server and the update host. A signed request parameter is the text,
 * "|" and the HMAC-SHA256 of the text under the request key, in hex.
 */
public final class HttpUtil {
    private static final String REQUEST_KEY = "<request-key>";

    private HttpUtil() {
    }

    /** The signed parameter for text; URL-encoded unless raw. */
    static String sign(String key, String text, boolean raw) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signed = text + "|" + HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return raw ? signed : URLEncoder.encode(signed, StandardCharsets.UTF_8);
    }

    /** The body of a GET, "" on any failure. */
    static String fetch(String url, int timeoutSeconds) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** What the station server answers after the marker ===name===, "" when it does not. */
    private static String ask(String name, String query) {
        String result = fetch("http://" + AppMain.appState.ip + ":8999/client?" + name + "=" + query, 10);
        int at = result.indexOf("===" + name + "===");
        return at < 0 ? "" : result.substring(at + name.length() + 6);
    }

    /** The station entries the station server lists, one "id#version#mark" each. */
    static Vector<String> fetchEntries() {
        Vector<String> entries = new Vector<>();
        try {
            for (String entry : ask("station_entries", sign(REQUEST_KEY, SysUtil.getDateTime(), false)).split("@@")) {
                if (entry.length() > 0) {
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            System.err.println("fetchEntries : " + e);
        }
        return entries;
    }

    /** The station server's value for a key and a program version. */
    static String fetchValue(String key, String version, boolean raw) throws Exception {
        return ask("station_value", sign(REQUEST_KEY, key, raw) + "&version="
                + URLEncoder.encode(version == null ? "" : version, StandardCharsets.UTF_8));
    }

    /**
     * Downloads each file from http://host + remoteDir into localDir with basic authentication.
     * Without overwrite, files already there are kept. False at the first file that fails.
     */
    public static boolean downloadFiles(String host, String user, String password, String localDir,
                                        String remoteDir, String[] files, boolean overwrite) {
        String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        for (String name : files) {
            File target = new File(localDir, name);
            if (!overwrite && target.exists()) {
                continue;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + remoteDir + name).openConnection();
                connection.setRequestProperty("Authorization", "Basic " + auth);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(60000);
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                System.err.println("downloadFiles " + name + " : " + e);
                return false;
            }
        }
        return true;
    }
}
