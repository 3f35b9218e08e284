// Stand-in for the host platform's application cache: in-memory, per app id, with expiry.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache implements IAppCache {
    private static final Map<String, AppCache> CACHES = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Long> expiry = new HashMap<>();

    public static synchronized IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new AppCache());
    }

    /** A fresh start of the host: every cache is empty. */
    public static synchronized void clearAll() {
        for (AppCache c : CACHES.values()) {
            c.values.clear();
            c.expiry.clear();
        }
    }

    @Override
    public synchronized void put(String key, Object value, int timeoutSeconds) {
        values.put(key, value);
        expiry.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
    }

    @Override
    public synchronized <T> T get(String key, Class<T> type) {
        Long end = expiry.get(key);
        if (end != null && System.currentTimeMillis() >= end) {
            remove(key);
        }
        return type.cast(values.get(key));
    }

    @Override
    public synchronized void remove(String key) {
        values.remove(key);
        expiry.remove(key);
    }
}
