// Stand-in for the host platform's environment: settings, outbox and console read from the data file.
package stub;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Init loads settings, companies and stored data from one JSON file into static state, clearing
 * the earlier state and the current form first; every output line, outbox messages included, goes
 * to standard output.
 */
public final class Host {
    private static final Map<String, Object> SETTINGS = new HashMap<>();
    private static final List<Map<String, Object>> COMPANIES = new ArrayList<>();
    private static final List<String> OUTBOX = new ArrayList<>();

    private Host() {
    }

    @SuppressWarnings("unchecked")
    public static void init(String dataFile) {
        Map<String, Object> root;
        try {
            root = new ObjectMapper().readValue(new File(dataFile), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SETTINGS.clear();
        COMPANIES.clear();
        OUTBOX.clear();
        FormView.current = null;
        kd.bos.entity.cache.AppCache.clearAll();
        if (root.get("settings") != null) {
            SETTINGS.putAll((Map<String, Object>) root.get("settings"));
        }
        if (SETTINGS.get("aesKey") != null) {
            System.setProperty("srm.aes.key", SETTINGS.get("aesKey").toString());
        }
        if (root.get("companies") != null) {
            COMPANIES.addAll((List<Map<String, Object>>) root.get("companies"));
        }
        if (root.get("data") != null) {
            Store.load((Map<String, Object>) root.get("data"));
        }
    }

    @SuppressWarnings("unchecked")
    public static Object setting(String dottedKey) {
        if (SETTINGS.containsKey(dottedKey)) {
            return SETTINGS.get(dottedKey);
        }
        Object node = SETTINGS;
        for (String part : dottedKey.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    public static void setting(String key, Object value) {
        SETTINGS.put(key, value);
    }

    public static void outbox(String channel, String to, String text) {
        String line = "sent[" + channel + "] " + to + ": " + text;
        OUTBOX.add(line);
        print(line);
    }

    public static List<String> outbox() {
        return OUTBOX;
    }

    public static void print(String line) {
        System.out.println(line);
    }

    public static List<Map<String, Object>> companies() {
        return COMPANIES;
    }
}
