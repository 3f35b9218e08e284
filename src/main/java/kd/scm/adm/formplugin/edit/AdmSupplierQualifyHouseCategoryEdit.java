/*
 * Replaces the inherited supplier lookup with one that reads from the supplier qualify-house
 * record. It also refuses to open the form unless the record exists and belongs to one of the
 * current user's business partners.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.srmcore.formplugin.edit.SupplierCategoryViewEdit;

public class AdmSupplierQualifyHouseCategoryEdit extends SupplierCategoryViewEdit {

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
    }

    /**
     * Ignores entityId and hands the incoming filter straight to getSrmSupplierFromQualifyHouse,
     * so every inherited call that loads supplier info is served from the qualify-house data.
     */
    protected DynamicObject getSrmSupplierInfo(String entityId, QFilter qFilter) {
        return getSrmSupplierFromQualifyHouse(qFilter);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // Starts as false, so the form is cancelled when the show parameter is not a
        // BaseShowParameter or carries no pkId, not only when the query finds nothing.
        boolean exists = false;
        if (formShowParameter instanceof BaseShowParameter) {
            Object pkId = ((BaseShowParameter) formShowParameter).getPkId();
            if (pkId != null) {
                Set<Long> bizPartnerIds = BizPartnerUtil.getBizPartnerIds();
                QFilter qFilter = new QFilter("id", "=", pkId);
                // Both conditions must hold: the record id must match pkId and its bizpartner must
                // be in the user's partner set.
                qFilter.and("bizpartner.id", "in", bizPartnerIds);
                //是否有权限查看
                exists = QueryServiceHelper.exists("adm_supplier_qualifyhouse", new QFilter[]{qFilter});
            }
        }
        // Cancelling here stops the form from opening and shows the localized no-permission
        // message instead.
        if (!exists) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("无相当前商务伙伴数据权限。","AdmSupplierQualifyHouseCategoryEdit_0","scm-adm-formplugin", new Object[0]));
        }
    }
}
