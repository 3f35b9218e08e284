/*
 * Guards submission of a category change bill. When bar_submit is clicked, each entry's category
 * and material pair is compared with the entries of other adm_categorychg bills for the same org
 * and supplier whose audit status is B. Any overlap blocks the submit with an error naming the
 * categories. Otherwise the status is set before the submit runs. Once the submit operation
 * succeeds, afterDoOperation starts the srm_categorychg workflow with the bill's primary key.
 */
package kd.scm.adm.formplugin.edit;

import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * @description 类目变更单编辑插件
 */
public class AdmCategorychangedPlugin extends AbstractBillPlugIn {

    /**
     * Only bar_submit is checked, and only the header org and supplier narrow the search. So a
     * pair already pending in any B-status bill for that org and supplier blocks the submit.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.equals("bar_submit", key)) {
            Long selectedOrgId = this.getModel().getDataEntity().getLong("org.id");
            Long selectedSupId = this.getModel().getDataEntity().getLong("supplier.id");
            // Keys join category id and material id with no separator; for example, category 1001
            // and material 2002 give "10012002" on both the query side and the entry side.
            Set<String> categoryIdSet = new HashSet<>(16);
            DynamicObjectCollection dyocol = QueryServiceHelper.query("adm_categorychg",
                    "org,supplier,initiator,entryentity.category.id category,entryentity.material.id material", new QFilter[] {
                            new QFilter("org.id", QCP.equals, selectedOrgId)
                                    .and(new QFilter("supplier.id", QCP.equals, selectedSupId))
                                    .and(new QFilter("auditstatus", QCP.equals, "B")) });
            for (DynamicObject dyo : dyocol) {
                categoryIdSet.add(dyo.getString("category") + dyo.getString("material"));
            }

            StringBuilder msg = new StringBuilder();
            DynamicObjectCollection entryentity = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");
            boolean ok = true;
            for (DynamicObject entryData : entryentity) {
                // Entries without a category are skipped and never block submission.
                if (entryData.getDynamicObject("category") == null) {
                    continue;
                }
                String categoryId = entryData.getDynamicObject("category").getString("id")
                        + entryData.getLong("material_id");
                if (categoryIdSet.contains(categoryId)) {
                    String categoryname = entryData.getDynamicObject("category").getString("name");
                    msg.append(categoryname);
                    msg.append(",");
                    ok = false;
                }
            }
            if (!ok) {
                // Drops the trailing comma, so "Steel,Glass," is shown as "Steel,Glass".
                msg.deleteCharAt(msg.length() - 1);
                this.getView().showErrorNotification(
                        ResManager.loadResFormat(ResManager.loadKDString(
                                "已存在未处理（提交审批）品类[ %1 ]，请等待采购方处理（审批通过/审批驳回）或者撤销该单据后再申请变更。",
                                "AdmCategorychangedPlugin_1", "scm-adm-formplugin", new Object[0]),
                                "AdmCategorychangedPlugin_1", "scm-adm-formplugin", new Object[] { msg.toString() }));
                // Cancelling the item click stops the submit, so the status is left unchanged.
                evt.setCancel(true);
                return;
            }

            // Marks the bill as submitted (B); the srm_categorychg workflow starts once the submit
            // has saved the bill.
            this.getModel().setValue("auditstatus", "B");

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // The workflow is triggered only when the submit operation returns a successful result; a
        // failed or missing result starts nothing.
        if ("submit".equals(e.getOperateKey()) && e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
            Object id = this.getModel().getDataEntity().getPkValue();
            WorkflowServiceHelper.tryTriggerProcess(id.toString(), "submit", "srm_categorychg", null);
        }
    }

}
