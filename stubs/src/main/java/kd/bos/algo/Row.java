// Stand-in for the host platform's data set row.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject data;

    public Row(DynamicObject data) {
        this.data = data;
    }

    public Object get(String field) {
        return data.get(field);
    }

    public String getString(String field) {
        return data.getString(field);
    }

    public Long getLong(String field) {
        return data.getLong(field);
    }

    public Boolean getBoolean(String field) {
        return data.getBoolean(field);
    }
}
