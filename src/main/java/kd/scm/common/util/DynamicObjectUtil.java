// Property names of entities and data objects.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;

public class DynamicObjectUtil {

    /**
     * Builds a comma-separated select list from a fresh data object of the entity: plain top-level
     * fields by name and, with withEntry, the plain fields of each entry collection as
     * entryname.field.
     */
    public static String getSelectfields(String entityId, boolean withEntry) {
        List<String> fields = new ArrayList<>();
        DynamicObjectType type = ORM.create().newDynamicObject(entityId).getDataEntityType();
        for (IDataEntityProperty p : type.getProperties()) {
            if (isPlain(p)) {
                fields.add(p.getName());
            } else if (withEntry && p instanceof DynamicCollectionProperty && "entry".equals(((DynamicProperty) p).getKind())) {
                for (IDataEntityProperty ep : ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType().getProperties()) {
                    if (isPlain(ep)) {
                        fields.add(p.getName() + "." + ep.getName());
                    }
                }
            }
        }
        return String.join(",", fields);
    }

    /**
     * Lists every property of the object's type whose kind is not baseid, including id and
     * collections; the cast assumes each property is a DynamicProperty.
     */
    public static List<String> getDynamicAllProperties(DynamicObject obj) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (!"baseid".equals(((DynamicProperty) p).getKind())) {
                names.add(p.getName());
            }
        }
        return names;
    }

    /**
     * Excludes id, seq, every collection and baseid-kind properties; a property that is not a
     * DynamicProperty counts as plain.
     */
    private static boolean isPlain(IDataEntityProperty p) {
        String name = p.getName();
        if ("id".equals(name) || "seq".equals(name) || p instanceof DynamicCollectionProperty) {
            return false;
        }
        return !(p instanceof DynamicProperty) || !"baseid".equals(((DynamicProperty) p).getKind());
    }
}
