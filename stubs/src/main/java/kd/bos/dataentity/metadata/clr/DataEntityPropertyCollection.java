// Stand-in for the host platform's property collection of an entity type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    /** Exact name first, then ignoring case (filters may write "fbasedataId"). */
    public IDataEntityProperty get(String name) {
        IDataEntityProperty loose = null;
        for (IDataEntityProperty p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
            if (loose == null && p.getName().equalsIgnoreCase(name)) {
                loose = p;
            }
        }
        return loose;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
