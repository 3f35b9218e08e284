// Stand-in for the host form runtime: the data model behind a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    EntityType getDataEntityType();

    void setDataChanged(boolean changed);

    int[] appendEntryRow(String entryKey, int index, int count);

    void deleteEntryData(String entryKey);
}
