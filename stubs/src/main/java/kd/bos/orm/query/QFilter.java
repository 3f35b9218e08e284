// Stand-in for the host platform's query filter, evaluated in memory against stub.Store rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import stub.Store;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Each entry: "AND"/"OR" and the filter, applied left to right. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** "1=1" (always true). */
    public static QFilter of(String expr, Object... params) {
        // Only the always-true "1=1" is accepted, and params are ignored. Any other expression
        // throws here, whereas the platform's QFilter.of parses the expression and fills its ?
        // placeholders from params.
        if (!expr.replace(" ", "").equals("1=1")) {
            throw new IllegalArgumentException("Unsupported filter expression: " + expr);
        }
        return new QFilter(null, null, null);
    }

    public QFilter and(QFilter f) {
        nests.add(new Object[]{"AND", f});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter f) {
        nests.add(new Object[]{"OR", f});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether a stored row passes; a path through entries passes when any row does. */
    public boolean test(DynamicObject row) {
        return test(path -> Store.values(row, path));
    }

    /** Stand-in detail: evaluation with a path resolver (used by the query engine for entry rows). */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean ok = property == null || match(resolver.apply(property));
        for (Object[] n : nests) {
            ok = "AND".equals(n[0]) ? ok && ((QFilter) n[1]).test(resolver) : ok || ((QFilter) n[1]).test(resolver);
        }
        return ok;
    }

    private boolean match(List<Object> vals) {
        String c = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        switch (c) {
            case "!=": return vals.stream().noneMatch(v -> Store.eq(v, value));
            case "not in": return vals.stream().noneMatch(this::in);
            default: return vals.stream().anyMatch(v -> one(c, v));
        }
    }

    private boolean one(String c, Object v) {
        switch (c) {
            case "=": return Store.eq(v, value);
            case "in": return in(v);
            // Any operator other than =, !=, in and not in throws here, unlike the platform's
            // QFilter, which also takes comparisons such as > and like.
            default: throw new IllegalArgumentException("Unsupported compare: " + cp);
        }
    }

    private boolean in(Object v) {
        return Store.asCollection(value).stream().anyMatch(x -> Store.eq(v, x));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property == null ? "1=1"
                : property + " " + cp + (value == null ? "" : " " + (value instanceof String ? "'" + value + "'"
                : value.getClass().isArray() || value instanceof java.util.Collection ? Store.asCollection(value).toString() : value)));
        for (Object[] n : nests) {
            sb.insert(0, "(").append(") ").append(n[0]).append(" (").append(n[1]).append(")");
        }
        return sb.toString();
    }
}
