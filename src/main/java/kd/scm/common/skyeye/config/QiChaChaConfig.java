// QiChaCha registry configuration: a record exists only when the registry is configured.
package kd.scm.common.skyeye.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import stub.CompanyRegistry;

public class QiChaChaConfig {

    public static DynamicObject getQiChaChaConfig() {
        return CompanyRegistry.configured("qichacha") ? new DynamicObject(new DynamicObjectType("qichachaconfig")) : null;
    }
}
