// Stand-in for the external company registries: looks companies up in the data file's list.
package stub;

import java.util.Collection;
import java.util.Map;

public final class CompanyRegistry {
    private CompanyRegistry() {
    }

    public static Map<String, Object> byName(String name) {
        return find("name", name);
    }

    public static boolean configured(String registry) {
        Object list = Host.setting("registries");
        return list instanceof Collection && ((Collection<?>) list).contains(registry);
    }

    private static Map<String, Object> find(String key, String value) {
        for (Map<String, Object> c : Host.companies()) {
            if (value != null && value.equals(c.get(key))) {
                return c;
            }
        }
        return null;
    }
}
