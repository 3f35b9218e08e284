// SkyEye registry configuration: a record exists only when the registry is configured.
package kd.scm.common.skyeye.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import stub.CompanyRegistry;

public class SkyEyeConfig {

    public static DynamicObject getSkyEyeConfig() {
        return CompanyRegistry.configured("skyeye") ? new DynamicObject(new DynamicObjectType("skyeyeconfig")) : null;
    }
}
