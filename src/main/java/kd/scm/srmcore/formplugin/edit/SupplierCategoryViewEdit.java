// Shows the categories of a supplier in the form's category entry.
package kd.scm.srmcore.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Subclasses decide how the supplier record is found. After every load this class copies that
 * record's categoryentry rows into the open form.
 */
public abstract class SupplierCategoryViewEdit extends AbstractBillPlugIn {
    private static final String ENTRY = "categoryentry";

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        IDataModel model = getModel();
        Object pk = model.getDataEntity().getPkValue();
        DynamicObject supplier = getSrmSupplierInfo(getView().getEntityId(), new QFilter("id", "=", pk));
        // Stops when no supplier is found or either side lacks the entry, leaving the form's entry
        // as it was.
        if (supplier == null || !supplier.containsProperty(ENTRY) || !model.getDataEntity().containsProperty(ENTRY)) {
            return;
        }
        DynamicObjectCollection categories = supplier.getDynamicObjectCollection(ENTRY);
        // Existing rows are cleared first so a reload does not pile up copies. An empty source
        // leaves the entry empty.
        model.deleteEntryData(ENTRY);
        if (!categories.isEmpty()) {
            // Appends one row per source category in a single call and fills them by index, so
            // rows[i] pairs with categories.get(i). Only category and material are copied.
            int[] rows = model.appendEntryRow(ENTRY, -1, categories.size());
            for (int i = 0; i < rows.length; i++) {
                model.setValue("category", categories.get(i).get("category"), rows[i]);
                model.setValue("material", categories.get(i).get("material"), rows[i]);
            }
        }
        // The rows were filled by code, not typed by the user, so the model is marked unchanged
        // afterwards.
        model.setDataChanged(false);
    }

    protected abstract DynamicObject getSrmSupplierInfo(String entityId, QFilter qFilter);

    protected DynamicObject getSrmSupplierFromQualifyHouse(QFilter qFilter) {
        // Looks up the qualify-house row for the filter, takes its supplier id and loads the full
        // srm_supplier record. A missing row or a supplier id of 0 gives null, which afterLoadData
        // treats as nothing to show.
        DynamicObject house = QueryServiceHelper.queryOne("adm_supplier_qualifyhouse", "supplier", qFilter.toArray());
        if (house == null || house.getLong("supplier") == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(house.getLong("supplier"), "srm_supplier");
    }
}
