// Stand-in for the host form runtime: an F7 opened from a list filter.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String refEntityId;
    private final List<QFilter> customQFilters;

    public BeforeFilterF7SelectEvent(Object source, String refEntityId, List<QFilter> customQFilters) {
        super(source);
        this.refEntityId = refEntityId;
        this.customQFilters = customQFilters;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }
}
