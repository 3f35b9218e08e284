// Stand-in for the host platform's base data field property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;

public class BasedataProp extends DynamicProperty implements IBasedataField {
    private final String baseEntityId;

    public BasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, "basedata");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The metadata format has no field filter conditions. */
    public FilterCondition getFilterCondition(IDataModel model) {
        return null;
    }
}
