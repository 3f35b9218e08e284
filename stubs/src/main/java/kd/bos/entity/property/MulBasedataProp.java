// Stand-in for the host platform's multi base data field: rows with "fbasedataid" holding the referenced object.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;

public class MulBasedataProp extends DynamicCollectionProperty implements IBasedataField {
    private final String baseEntityId;

    public MulBasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, "mulbasedata", rowType(name, baseEntityId));
        this.baseEntityId = baseEntityId;
    }

    private static DynamicObjectType rowType(String name, String baseEntityId) {
        DynamicObjectType t = new EntityType(name);
        t.addProperty(new DynamicProperty("pkid", null, "long"));
        t.addProperty(new BasedataProp("fbasedataid", null, baseEntityId));
        t.addProperty(new DynamicProperty("fbasedataid_id", null, "baseid"));
        return t;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public FilterCondition getFilterCondition(IDataModel model) {
        return null;
    }
}
