// Stand-in for the host platform's extension point proxy: no extensions, so only the default.
package kd.bos.extplugin;

import java.util.Collections;
import java.util.List;

public class PluginProxy<T> {
    private final T defaultImpl;

    private PluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        return new PluginProxy<>(defaultImpl);
    }

    public List<T> getPlugins() {
        return Collections.singletonList(defaultImpl);
    }
}
