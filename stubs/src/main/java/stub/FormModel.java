// Stand-in for the host's data model of a form: one bill or base-data object, its entries, change events.
package stub;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;

public class FormModel implements IDataModel {
    private final FormView view;
    private DynamicObject data;

    public FormModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    void reset(DynamicObject data) {
        this.data = data;
    }

    /** The entry that holds a field, or null when the field is on the head. */
    String entryOf(String key) {
        if (data.getDataEntityType().getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp
                    && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(key) != null) {
                return p.getName();
            }
        }
        throw new IllegalArgumentException("No field " + key + " in " + data.getDataEntityType().getName());
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        return row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject h = holder(key, row);
        return h == null ? null : h.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject h = holder(key, row);
        if (h == null) {
            throw new IllegalArgumentException("No row " + row + " for " + key);
        }
        DynamicProperty p = h.getDataEntityType().getProperty(key);
        Object old = h.get(key);
        Object oldShown = shown(p, old);
        h.set(key, value instanceof String && "locale".equals(p.getKind()) ? new LocaleString((String) value) : value);
        Object now = h.get(key);
        if (!Store.eq(Store.norm(old), Store.norm(now)) && !String.valueOf(old).equals(String.valueOf(now))) {
            view.propertyChanged(p, row, oldShown, shown(p, now));
        }
    }

    /** A multi-language value reaches change events as one row per locale, as the platform gives it. */
    private static Object shown(DynamicProperty p, Object v) {
        if (!"locale".equals(p.getKind())) {
            return v;
        }
        DynamicObjectType t = new DynamicObjectType(p.getName());
        t.addProperty(new DynamicProperty(p.getName(), null, "text"));
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection(t, null);
        String text = v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : null;
        if (text != null && !text.isEmpty()) {
            rows.addNew().set(p.getName(), text);
        }
        return rows;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * includeEntry is ignored, so the whole object always comes back with its entries. The
     * platform's model can leave entry rows unloaded when includeEntry is false.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public EntityType getDataEntityType() {
        return (EntityType) data.getDataEntityType();
    }

    /**
     * Empty here, so the flag is not kept, unlike the platform's model, where it marks whether the
     * form has unsaved changes.
     */
    @Override
    public void setDataChanged(boolean changed) {
    }

    @Override
    public int[] appendEntryRow(String entryKey, int index, int count) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        int at = index >= 0 && index < rows.size() ? index + 1 : rows.size();
        int[] added = new int[count];
        for (int i = 0; i < count; i++) {
            rows.add(at + i, new DynamicObject(rows.getDynamicObjectType()));
            added[i] = at + i;
        }
        for (int i = 0; rows.getDynamicObjectType().getProperty("seq") != null && i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        return added;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        data.getDynamicObjectCollection(entryKey).clear();
    }
}
