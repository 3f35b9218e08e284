// Stand-in for the host platform's entry (row collection) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends DynamicCollectionProperty {
    public EntryProp(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName, "entry", itemType);
    }
}
