// Stand-in for the host platform's dynamic data object: a value per property of its type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import stub.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DataEntityState state;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), p instanceof DynamicCollectionProperty
                    ? new DynamicObjectCollection(((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType(), this)
                    : ((DynamicProperty) p).getDefaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        if (state == null) {
            state = new DataEntityState();
        }
        return state;
    }

    /**
     * Always reads the id property here; the platform's object reads whichever property its type
     * marks as primary key.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    /** Stand-in detail: the stored value as is (a base data field may hold just the referenced id). */
    public Object raw(String name) {
        return values.get(name);
    }

    public Object get(int index) {
        return get((DynamicProperty) type.getProperties().get(index));
    }

    /** A dotted name ("supplier.name", "materialclass.id") reads through base data. */
    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            return get(p);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name.substring(0, dot)) != null) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            return head instanceof DynamicObject ? ((DynamicObject) head).get(rest) : "id".equals(rest) ? head : null;
        }
        throw new IllegalArgumentException("No property " + name + " in " + type.getName());
    }

    private Object get(DynamicProperty p) {
        String n = p.getName();
        if ("baseid".equals(p.getKind())) {
            Object v = values.get(n.substring(0, n.length() - 3));
            return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v == null ? 0L : v;
        }
        Object v = values.get(n);
        if (p instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
            DynamicObject ref = Store.find(((BasedataProp) p).getBaseEntityId(), v);
            if (ref != null) {
                values.put(n, ref);
            }
            return ref;
        }
        return v;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("No property " + name + " in " + type.getName());
        }
        if ("baseid".equals(p.getKind())) {
            p = type.getProperty(p.getName().substring(0, p.getName().length() - 3));
        }
        values.put(p.getName(), convert(p, value));
    }

    private Object convert(DynamicProperty p, Object v) {
        if (p instanceof BasedataProp) {
            return v == null || v instanceof DynamicObject ? v
                    : "".equals(v.toString()) || Store.isNumber(v) && Store.toLong(v) == 0 ? null
                    : Store.isNumber(v) ? (Object) Store.toLong(v) : v;
        }
        if (p instanceof MulBasedataProp && !(v instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(
                    ((MulBasedataProp) p).getDynamicCollectionItemPropertyType(), this);
            Collection<?> items = v == null ? java.util.Collections.emptyList() : Store.asCollection(v);
            for (Object item : items) {
                if (item instanceof DynamicObject && ((DynamicObject) item).getDataEntityType() == rows.getDynamicObjectType()) {
                    rows.add((DynamicObject) item);
                } else {
                    rows.addNew().set("fbasedataid", item);
                }
            }
            return rows;
        }
        if (p.getKind() == null || v instanceof DynamicObjectCollection) {
            return v;
        }
        switch (p.getKind()) {
            case "text": case "combo": return v == null ? "" : v.toString();
            case "locale": return v instanceof LocaleString ? v : new LocaleString(v == null ? null : v.toString());
            case "int": return (int) Store.toLong(v);
            case "long": return Store.toLong(v);
            case "decimal": return Store.toDecimal(v);
            case "boolean": return Store.toBool(v);
            case "date": return Store.toDate(v);
            default: return v;
        }
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String name) {
        return Store.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Store.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Store.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Store.toDecimal(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    @Override
    public String toString() {
        java.util.Map<String, Object> shown = new java.util.LinkedHashMap<>(values);
        type.getProperties().forEach(p -> {
            if ("baseid".equals(((DynamicProperty) p).getKind())) {
                shown.remove(p.getName());
            }
        });
        return type.getName() + shown;
    }
}
