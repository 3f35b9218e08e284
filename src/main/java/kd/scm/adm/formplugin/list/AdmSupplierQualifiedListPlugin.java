/*
 * Qualified-supplier list plugin that appends the business-partner filter to the framework's own
 * filters, so only matching rows appear.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;

public class AdmSupplierQualifiedListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();

        /*
         * 添加业务伙伴过滤条件
         */
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());
    }

}
