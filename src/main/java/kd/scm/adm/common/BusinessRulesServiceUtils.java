/*
 * Looks up the adm_supplier record whose name equals the bill's current-locale name, and copies
 * each listed field into the bill wherever the bill's value is blank, refreshing that field on the
 * view. Nothing happens when the name is blank or no supplier matches. Bill values that are
 * already filled are never overwritten.
 */
package kd.scm.adm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Fills a supplier registration from the supplier already known under the same name.
 */
public final class BusinessRulesServiceUtils {
    /**
     * Used both as the select list of the lookup and as the copy order; a field missing from
     * either entity is skipped.
     */
    private static final String[] FIELDS = {"simplename", "linkman", "societycreditcode", "dunsnumber", "type",
        "enterprisespros", "country", "address", "artificialperson", "bizpartner"};

    private BusinessRulesServiceUtils() {
    }

    /** Copies the known supplier's values into the fields of the bill that are still empty. */
    public static void input(IFormView view, IDataModel model, String propertyName, Object oldValue) {
        DynamicObject bill = model.getDataEntity();
        String name = bill.getLocaleString("name").getLocaleValue();
        if (StringUtils.isBlank(name)) {
            return;
        }
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle("adm_supplier", String.join(",", FIELDS),
                new QFilter[] {new QFilter("name", "=", name)});
        if (supplier == null) {
            return;
        }
        for (String field : FIELDS) {
            if (supplier.containsProperty(field) && bill.containsProperty(field) && StringUtils.isBlank(bill.get(field))) {
                model.setValue(field, supplier.get(field));
                view.updateView(field);
            }
        }
    }
}
