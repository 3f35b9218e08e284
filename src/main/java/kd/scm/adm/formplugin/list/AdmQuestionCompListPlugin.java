/*
 * Adds the business-partner filter to every list using this plugin. For adm_questions lists, it
 * also hides rows whose status is E.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.plugin.AbstractAdmListPlugin;

public class AdmQuestionCompListPlugin extends AbstractAdmListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        List<QFilter> qFilterList = e.getQFilters();
        //添加商务伙伴过滤
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());

        IListView listView = (IListView) getView();
        EntityType type = listView.getListModel().getDataEntityType();
        // Reads the entity name from the list model, so the status filter is added only on
        // adm_questions lists.
        if (type.getName().equals("adm_questions")) {
            //不显示状态为E的数据
            QFilter qFilter = new QFilter("status", "!=", "E");
            qFilterList.add(qFilter);
        }
    }
}
