// Default supplier-change filter: lets every change through.
package kd.scm.common.task;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.scm.common.extpoint.ISupChgFilterService;

public class SupChgFilterDefService implements ISupChgFilterService {

    @Override
    public Map<String, Object> supplierChgFilter(Long supplierId) {
        // Ignores supplierId, null included, and builds a new mutable map on each call, so a
        // caller may add to it without affecting later results.
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", Boolean.TRUE);
        result.put("message", "");
        return result;
    }
}
