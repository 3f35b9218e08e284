// Form helpers: tab switching and show parameters.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Tab;

public class BillFormUtil {

    public static void activeTab(IFormView view, String tabKey, String tabPageKey) {
        Control control = view.getControl(tabKey);
        // Does nothing unless the control under tabKey is a Tab, so a key of another control type
        // fails silently.
        if (control instanceof Tab) {
            ((Tab) control).activeTab(tabPageKey);
        }
    }

    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> params,
            CloseCallBack closeCallBack, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Null params or closeCallBack leave the new parameter's own defaults untouched.
        if (params != null) {
            parameter.setCustomParams(params);
        }
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        // Only builds the parameter; nothing is shown until the caller passes it to a view.
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }
}
