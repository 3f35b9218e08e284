// Stand-in for the host platform's ORM entry point (new objects from metadata).
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import stub.Meta;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** A new empty object of the entity, or null when no metadata names it. */
    public DynamicObject newDynamicObject(String entityName) {
        EntityType type = Meta.type(entityName);
        return type == null ? null : new DynamicObject(type);
    }
}
