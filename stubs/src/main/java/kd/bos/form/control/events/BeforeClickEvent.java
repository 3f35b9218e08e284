// Stand-in for the host form runtime: a click on a control, also passed on to click().
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class BeforeClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> varMap = new HashMap<>();
    private boolean cancel;

    public BeforeClickEvent(Control source) {
        super(source);
        varMap.put("source.key", source.getKey());
    }

    public Map<String, Object> getVarMap() {
        return varMap;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
