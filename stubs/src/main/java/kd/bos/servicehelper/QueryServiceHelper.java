// Stand-in for the host platform's query service: flat rows from stub.Store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import stub.Meta;
import stub.Store;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return query(entity, fields, filters, orderBy, -1);
    }

    /**
     * Rows keyed by the selected names ("a.b" kept, "a as b" / "a b" give b); a selected entry
     * (or multi base data) field gives one row per entry row, and filters on it bind to that row.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        EntityType type = Meta.type(entity);
        if (type == null) {
            throw new IllegalArgumentException("No metadata for " + entity);
        }
        List<String[]> cols = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(type.getName());
        for (String f : fields.split(",")) {
            String[] t = f.trim().split("\\s+");
            if (!t[0].isEmpty()) {
                cols.add(new String[]{t[0], t[t.length - 1]});
                rowType.addProperty(new DynamicProperty(t[t.length - 1], null, null));
            }
        }
        Set<String> mul = new HashSet<>();
        List<String> prefixes = new ArrayList<>();
        for (String[] c : cols) {
            collectPrefixes(type, c[0], prefixes, mul);
        }
        prefixes.sort(Comparator.comparingInt(p -> p.split("\\.").length));
        List<Map<String, Object>> ctxs = new ArrayList<>();
        for (DynamicObject o : Store.rows(entity)) {
            List<Map<String, Object>> one = new ArrayList<>();
            one.add(new HashMap<>(Collections.singletonMap("", o)));
            for (String p : prefixes) {
                one = expand(one, p);
            }
            for (Map<String, Object> ctx : one) {
                Function<String, List<Object>> r = path -> resolve(ctx, path, mul);
                if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(r))) {
                    ctxs.add(ctx);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Map<String, Object>> cmp = null;
            for (String o : orderBy.split(",")) {
                // Each orderBy item sorts ascending, because any word after the field name, such
                // as desc, is dropped here, while the platform's query honours desc.
                String[] t = o.trim().split("\\s+");
                Comparator<Map<String, Object>> c = Comparator.comparing(
                        ctx -> first(resolve(ctx, t[0], mul)), Store::compare);
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            ctxs.sort(cmp);
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rowType, null);
        for (Map<String, Object> ctx : ctxs) {
            if (top >= 0 && out.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(rowType);
            for (String[] c : cols) {
                Object v = first(resolve(ctx, c[0], mul));
                if (v == null) {
                    DynamicProperty p = terminal(type, c[0]);
                    v = p instanceof BasedataProp ? (Object) 0L : p == null ? null : p.getDefaultValue();
                }
                row.set(c[1], Store.norm(v));
            }
            out.add(row);
        }
        return out;
    }

    private static void collectPrefixes(DynamicObjectType type, String path, List<String> prefixes, Set<String> mul) {
        StringBuilder pre = new StringBuilder();
        for (String seg : path.split("\\.")) {
            DynamicProperty p = type == null ? null : type.getProperty(seg);
            if (p == null) {
                return;
            }
            pre.append(pre.length() == 0 ? "" : ".").append(p.getName());
            if (p instanceof DynamicCollectionProperty) {
                if (!prefixes.contains(pre.toString())) {
                    prefixes.add(pre.toString());
                }
                if (p instanceof MulBasedataProp) {
                    mul.add(pre.toString());
                }
                type = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
            } else if (p instanceof BasedataProp) {
                type = Meta.type(((BasedataProp) p).getBaseEntityId());
            } else {
                return;
            }
        }
    }

    private static DynamicProperty terminal(DynamicObjectType type, String path) {
        DynamicProperty p = null;
        for (String seg : path.split("\\.")) {
            p = type == null ? null : type.getProperty(seg);
            type = p instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType()
                    : p instanceof BasedataProp ? Meta.type(((BasedataProp) p).getBaseEntityId()) : null;
        }
        return p;
    }

    private static String boundPrefix(Map<String, Object> ctx, String path) {
        String best = "";
        for (String q : ctx.keySet()) {
            if (q.length() > best.length() && (path.equals(q) || path.startsWith(q + "."))) {
                best = q;
            }
        }
        return best;
    }

    private static List<Map<String, Object>> expand(List<Map<String, Object>> ctxs, String prefix) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ctx : ctxs) {
            String q = boundPrefix(ctx, prefix);
            Object base = ctx.get(q);
            List<Object> rows = base == null ? Collections.emptyList()
                    : Store.walk((DynamicObject) base, q.isEmpty() ? prefix : prefix.substring(q.length() + 1), false);
            if (rows.isEmpty()) {
                rows = Collections.singletonList(null);
            }
            for (Object r : rows) {
                Map<String, Object> c = new HashMap<>(ctx);
                c.put(prefix, r);
                out.add(c);
            }
        }
        return out;
    }

    private static List<Object> resolve(Map<String, Object> ctx, String path, Set<String> mul) {
        String q = boundPrefix(ctx, path);
        DynamicObject base = (DynamicObject) ctx.get(q);
        if (base == null) {
            return Collections.emptyList();
        }
        if (path.equals(q)) {
            return mul.contains(q) ? Store.values(base, "fbasedataid_id") : Collections.singletonList(base);
        }
        return Store.values(base, q.isEmpty() ? path : path.substring(q.length() + 1));
    }

    private static Object first(List<Object> vals) {
        return vals.isEmpty() ? null : vals.get(0);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.match(entity, filters).isEmpty();
    }

    public static DataSet queryDataSet(String traceId, String entity, String fields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entity, fields, filters, orderBy, -1));
    }

    public static DataSet queryDataSet(String traceId, String entity, String fields, QFilter[] filters, String orderBy, int top) {
        return new DataSet(query(entity, fields, filters, orderBy, top));
    }
}
