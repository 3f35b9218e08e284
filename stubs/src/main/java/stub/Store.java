// Stand-in for the host platform's database: in-memory rows per entity, loaded from the data file.
package stub;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Keeps rows per entity in a static map keyed by Meta.entityOf, so twin entity names share one
 * list; load fills it from the data file's map, and save and delete change it. Ids come from the
 * single counter seq, which load raises to the largest id it reads before assignIds fills zero
 * ids, so new ids continue above the loaded ones. find and save work on deep copies made by copy,
 * which turns base data references into ids, while rows, match and walk hand out the live stored
 * objects, and walk resolves base data segments against those live rows. The norm, toLong, toBool,
 * toDecimal, toDate, eq and compare helpers convert and compare loosely typed values.
 */
public final class Store {
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static long seq = 100000L;

    private Store() {
    }

    /** The data file's "data" object: entity -> array of rows (base data fields hold ids, entries are arrays). */
    @SuppressWarnings("unchecked")
    public static void load(Map<String, Object> data) {
        ROWS.clear();
        List<DynamicObject> loaded = new ArrayList<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            EntityType type = Meta.type(e.getKey());
            if (type == null) {
                throw new IllegalArgumentException("No metadata for " + e.getKey());
            }
            for (Object row : (List<Object>) e.getValue()) {
                DynamicObject o = fromMap(type, (Map<String, Object>) row);
                rows(type.getName()).add(o);
                loaded.add(o);
            }
        }
        loaded.forEach(Store::assignIds);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fromMap(DynamicObjectType type, Map<String, Object> map) {
        DynamicObject o = new DynamicObject(type);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            DynamicProperty p = type.getProperty(e.getKey());
            if (p == null) {
                throw new IllegalArgumentException("No property " + e.getKey() + " in " + type.getName());
            }
            Object v = e.getValue();
            if (p instanceof EntryProp) {
                for (Object r : (List<Object>) v) {
                    o.getDynamicObjectCollection(p.getName()).add(
                            fromMap(((EntryProp) p).getDynamicCollectionItemPropertyType(), (Map<String, Object>) r));
                }
            } else if (p instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (Object r : (List<Object>) v) {
                    ids.add(r instanceof Map ? ((Map<String, Object>) r).get("fbasedataid") : r);
                }
                o.set(p.getName(), ids);
            } else {
                o.set(p.getName(), v);
                if ("id".equals(p.getName())) {
                    seq = Math.max(seq, toLong(v));
                }
            }
        }
        return o;
    }

    /** Live rows of an entity (twins share one list). */
    public static List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(Meta.entityOf(entity), k -> new ArrayList<>());
    }

    private static DynamicObject live(String entity, Object id) {
        for (DynamicObject o : rows(entity)) {
            if (eq(o.getPkValue(), id)) {
                return o;
            }
        }
        return null;
    }

    /** A copy of the stored row, or null. */
    public static DynamicObject find(String entity, Object id) {
        DynamicObject o = live(entity, id);
        return o == null ? null : copy(o);
    }

    /** Live rows passing every filter (null filters are skipped). */
    public static List<DynamicObject> match(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : rows(entity)) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(o))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Assigns ids (and entry seq) where 0 and stores a copy, replacing the row with the same id. */
    public static void save(DynamicObject obj) {
        assignIds(obj);
        List<DynamicObject> list = rows(obj.getDataEntityType().getName());
        DynamicObject c = copy(obj);
        for (int i = 0; i < list.size(); i++) {
            if (eq(list.get(i).getPkValue(), obj.getPkValue())) {
                list.set(i, c);
                return;
            }
        }
        list.add(c);
    }

    public static boolean delete(String entity, Object id) {
        return rows(entity).removeIf(o -> eq(o.getPkValue(), id));
    }

    public static synchronized long newId() {
        return ++seq;
    }

    private static void assignIds(DynamicObject o) {
        DynamicObjectType t = o.getDataEntityType();
        if (t.getProperty("id") != null && toLong(o.getPkValue()) == 0) {
            o.set("id", newId());
        }
        for (IDataEntityProperty p : t.getProperties()) {
            if (p instanceof DynamicCollectionProperty && o.raw(p.getName()) != null) {
                int i = 0;
                for (DynamicObject r : (DynamicObjectCollection) o.raw(p.getName())) {
                    i++;
                    assignIds(r);
                    if (r.containsProperty("seq") && r.getInt("seq") == 0) {
                        r.set("seq", i);
                    }
                    if (p instanceof MulBasedataProp && r.getLong("pkid") == 0) {
                        r.set("pkid", newId());
                    }
                }
            }
        }
    }

    /** Deep copy; base data values become the referenced id (unsaved ones stay objects). */
    public static DynamicObject copy(DynamicObject o) {
        DynamicObject c = new DynamicObject(o.getDataEntityType());
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            String n = p.getName();
            Object v = o.raw(n);
            if ("baseid".equals(((DynamicProperty) p).getKind())) {
                continue;
            }
            if (p instanceof DynamicCollectionProperty) {
                if (v != null) {
                    for (DynamicObject r : (DynamicObjectCollection) v) {
                        c.getDynamicObjectCollection(n).add(copy(r));
                    }
                }
            } else if (v instanceof DynamicObject) {
                Object pk = ((DynamicObject) v).getPkValue();
                c.set(n, isNumber(pk) && toLong(pk) != 0 ? pk : v);
            } else if (v instanceof LocaleString) {
                LocaleString l = new LocaleString();
                l.putAll((LocaleString) v);
                c.set(n, l);
            } else {
                c.set(n, v);
            }
        }
        return c;
    }

    /** Values at a dotted path through base data (live rows) and collections; a path ending on multi base data gives the ids. */
    public static List<Object> values(DynamicObject obj, String path) {
        return walk(obj, path, true);
    }

    public static List<Object> walk(DynamicObject obj, String path, boolean mulIds) {
        List<Object> cur = Collections.singletonList(obj);
        String[] segs = path.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : cur) {
                if (!(o instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                DynamicProperty p = d.getDataEntityType().getProperty(segs[i]);
                if (p == null) {
                    throw new IllegalArgumentException("No property " + segs[i] + " in " + d.getDataEntityType().getName());
                }
                Object v = d.raw(p.getName());
                if ("baseid".equals(p.getKind())) {
                    v = norm(d.get(p.getName()));
                } else if (p instanceof BasedataProp && v != null) {
                    Object id = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
                    DynamicObject ref = live(((BasedataProp) p).getBaseEntityId(), id);
                    v = ref != null ? ref : v instanceof DynamicObject ? v : null;
                }
                if (v instanceof DynamicObjectCollection) {
                    for (DynamicObject r : (DynamicObjectCollection) v) {
                        next.add(mulIds && i == segs.length - 1 && p instanceof MulBasedataProp ? r.get("fbasedataid_id") : r);
                    }
                } else {
                    next.add(v);
                }
            }
            cur = next;
        }
        return cur;
    }

    // ---- value conversion and comparison (shared by DynamicObject, QFilter, Row) ----

    public static Object norm(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof LocaleString ? v.toString() : v;
    }

    public static boolean isNumber(Object v) {
        return v instanceof Number || v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static long toLong(Object v) {
        v = norm(v);
        if (v == null || v instanceof String && ((String) v).trim().isEmpty()) {
            return 0L;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
    }

    public static boolean toBool(Object v) {
        v = norm(v);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public static BigDecimal toDecimal(Object v) {
        v = norm(v);
        if (v == null || v.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date " + s, e);
        }
    }

    public static Collection<?> asCollection(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                l.add(Array.get(v, i));
            }
            return l;
        }
        return Collections.singletonList(v);
    }

    public static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return toBool(a) == toBool(b);
        }
        return compare(a, b) == 0;
    }

    /** Numbers (and numeric strings against numbers) numerically, dates as dates, else as text; null first. */
    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if ((a instanceof Number || b instanceof Number) && isNumber(a) && isNumber(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        return a.toString().compareTo(b.toString());
    }
}
