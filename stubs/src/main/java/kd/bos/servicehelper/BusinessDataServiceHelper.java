// Stand-in for the host platform's business data service: full object copies from stub.Store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import stub.Store;

public class BusinessDataServiceHelper {
    /** Full copies of the matching rows (all fields are loaded whatever the selection). */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.match(entity, filters).stream().map(Store::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.find(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return ORM.create().newDynamicObject(entity);
    }
}
