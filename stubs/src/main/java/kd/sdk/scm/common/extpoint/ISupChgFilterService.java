// Stand-in for the host SDK's supplier-change filter extension point: one check per supplier.
package kd.sdk.scm.common.extpoint;

import java.util.Map;

public interface ISupChgFilterService {
    Map<String, Object> supplierChgFilter(Long supplierId);
}
