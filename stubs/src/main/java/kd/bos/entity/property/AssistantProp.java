// Stand-in for the host platform's assistant data field property.
package kd.bos.entity.property;

import kd.bos.orm.query.QFilter;

public class AssistantProp extends BasedataProp {
    public AssistantProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }

    /** The metadata format names no assistant group, so no group filter. */
    public QFilter getGroupQFilter() {
        return null;
    }
}
