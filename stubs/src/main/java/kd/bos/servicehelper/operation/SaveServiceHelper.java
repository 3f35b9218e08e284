// Stand-in for the host platform's save service: writes to stub.Store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import stub.Store;

public class SaveServiceHelper {
    /** Saves each object (ids assigned where 0) and returns them. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject o : dataEntities) {
            Store.save(o);
        }
        return dataEntities;
    }
}
