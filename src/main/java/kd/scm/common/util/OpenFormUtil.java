// Opens dynamic forms, bills and base-data pages from a view.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenFormUtil {

    /**
     * Opens a plain form that identifies no record, so only the form id, show type, custom
     * parameters and callback that show applies take effect.
     */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, Object> params, CloseCallBack closeCallBack) {
        show(view, new FormShowParameter(), formId, showType, params, closeCallBack);
    }

    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        showBill(view, new BillShowParameter(), formId, pkId, status, showType, params, closeCallBack);
    }

    public static void openBasePage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        // Base-data pages take the bill path. This call compiles only because BaseShowParameter is
        // a BillShowParameter, so the same key and status are set on it.
        showBill(view, new BaseShowParameter(), formId, pkId, status, showType, params, closeCallBack);
    }

    private static void showBill(IFormView view, BillShowParameter parameter, String formId, Object pkId, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack closeCallBack) {
        // Key and status go onto the parameter before show, which sets the rest and then displays
        // the form. A null pkId is passed on unchanged.
        parameter.setPkId(pkId);
        parameter.setBillStatus(status);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    private static void show(IFormView view, FormShowParameter parameter, String formId, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        // A null map or callback is skipped, so the parameter keeps its own default instead of
        // being handed null.
        if (params != null) {
            parameter.setCustomParams(params);
        }
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        // The form is shown last, once the form id, show type and optional settings are all on the
        // parameter.
        view.showForm(parameter);
    }
}
