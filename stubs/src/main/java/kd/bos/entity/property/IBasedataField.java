// Stand-in for the host platform's base data field interface.
package kd.bos.entity.property;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterCondition;

public interface IBasedataField {
    String getBaseEntityId();

    FilterCondition getFilterCondition(IDataModel model);
}
