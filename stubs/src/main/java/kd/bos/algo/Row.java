// Stand-in for the host platform's data set row.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject data;

    public Row(DynamicObject data) {
        this.data = data;
    }

    public Object get(String field) {
        return data.get(field);
    }

    public Object get(int index) {
        return data.get(index);
    }

    public String getString(String field) {
        return data.getString(field);
    }

    public Long getLong(String field) {
        return data.getLong(field);
    }

    public Integer getInteger(String field) {
        return data.getInt(field);
    }

    public Boolean getBoolean(String field) {
        return data.getBoolean(field);
    }

    public BigDecimal getBigDecimal(String field) {
        return data.getBigDecimal(field);
    }

    public Date getDate(String field) {
        return data.getDate(field);
    }
}
