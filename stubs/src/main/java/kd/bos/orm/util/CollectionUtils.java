// Stand-in for the host platform's collection helper (kd.bos.orm.util).
package kd.bos.orm.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return kd.bos.entity.plugin.support.util.CollectionUtils.isEmpty(c);
    }
}
