/*
 * List plugin for improvement bills. setFilter shows only audited or canceled bills of suppliers
 * linked to the current user. Toolbar clicks are first checked for a selected row, and for confirm
 * also for a still-pending feedback state. After a successful myconfirm or finish operation, a
 * modal edit page opens, with a mutex lock taken for myconfirm. When any page opened with action
 * "callbackid" closes, closedCallBack releases the myconfirm lock for the selected bill and
 * refreshes the list.
 */
package kd.scm.adm.formplugin.list;

import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmImproveConfirmStatusEnum;
import kd.scm.common.plugin.AbstractAdmListPlugin;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class AdmImproveList extends AbstractAdmListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        //查询供应商业务伙伴
        List<Long> supIdList = BizPartnerUtil.getSupplierByUserOfBizPartner();
        // Adds one combined filter: bill status audited or canceled, plus supplier in the user's
        // supplier list.
        qFilterList.add(
            new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal()).or(new QFilter("billstatus", "=", BillStatusEnum.CANCELED.getVal()))
                .and(new QFilter("supplier", "in", supIdList)));
    }

    /**
     * Runs before the operation, so cancelling here means neither the operation nor
     * afterDoOperation runs for that click.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.equals("tblconfirm", key)) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap"));
            // A zero id is treated as no row selected, and the click is cancelled without a
            // message.
            if (billId == 0) {
                evt.setCancel(true);
                return;
            }
            //查询改进单是否已经反馈过
            QFilter idFilter = new QFilter("id", "=", billId);
            QFilter confirmStatusFilter = new QFilter("confirmstatus", "=", SrmImproveConfirmStatusEnum.TODO.getVal());
            QFilter[] filters = new QFilter[]{idFilter, confirmStatusFilter};
            DynamicObject obj = QueryServiceHelper.queryOne("adm_improve", "id", filters);
            if (obj == null) {
                this.getView().showTipNotification(ResManager.loadKDString("该单据已反馈，不能再次反馈。","AdmImproveList_0", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
        }
        // Finish is only checked for a selection here; its status check happens in
        // afterDoOperation.
        if (StringUtils.equals("tblfinish", key)) {
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap"));
            if (billId == 0) {
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            // Read once for the lock. The page opened below reads the selection again, and
            // closedCallBack reads it a third time.
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap"));
            switch (operateKey) {
                case "myconfirm": //我的反馈
                    // Locks the bill under the "myconfirm" key before the confirm page opens; while
                    // another user holds the lock the page stays closed. The lock is released in
                    // closedCallBack when the "callbackid" action returns.
                    StringBuilder lockInfo = new StringBuilder(16);
                    if (!MutexHelper.require("adm_improve", billId, "myconfirm", true, lockInfo)) {
                        this.getView().showTipNotification(lockInfo.toString());
                        break;
                    }
                    OpenFormUtil.openBillPage(this.getView(), "adm_improvecfm", SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap")),
                        BillOperationStatus.EDIT, ShowType.Modal, null, new CloseCallBack(this, "callbackid"));
                    break;
                case "finish": //我的结案
                    //查询改进单状态
                    QFilter idFilter = new QFilter("id", "=", SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap")));
                    // Matches only bills in IMPROVING or IMPROVE_REJECT. Any other state yields
                    // null, and the result page silently does not open.
                    QFilter confirmStatusFilter = new QFilter("confirmstatus", "=", SrmImproveConfirmStatusEnum.IMPROVING.getVal())
                        .or(new QFilter("confirmstatus", "=", SrmImproveConfirmStatusEnum.IMPROVE_REJECT.getVal()));
                    QFilter[] filters = new QFilter[]{idFilter, confirmStatusFilter};
                    DynamicObject obj = QueryServiceHelper.queryOne("adm_improve", "id,confirmstatus", filters);
                    if (null != obj && obj.getString("confirmstatus") != null &&
                        (obj.getString("confirmstatus").equals(SrmImproveConfirmStatusEnum.IMPROVING.getVal())
                            || obj.getString("confirmstatus").equals(SrmImproveConfirmStatusEnum.IMPROVE_REJECT.getVal()))) {

                        // Uses the same "callbackid" action as the confirm page, so closing either
                        // page takes the same path through closedCallBack.
                        OpenFormUtil.openBillPage(this.getView(), "adm_improveresult", SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap")),
                            BillOperationStatus.EDIT, ShowType.Modal, null, new CloseCallBack(this, "callbackid"));
                    }
                    break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("callbackid")) {
            // The id comes from the list selection when the page closes, and that id decides which
            // bill's "myconfirm" lock is released.
            long billId = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap"));
            MutexHelper.release("adm_improve", "myconfirm", String.valueOf(billId));
            // Refreshes the list so confirm status changes made on the closed page show up.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
    }

    /**
     * Limits the supplier F7 in the filter panel to the user's suppliers, the same list setFilter
     * uses to restrict rows.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if ("bd_supplier".equals(args.getRefEntityId())) {
            //查询供应商业务伙伴
            List<Long> supIdList = BizPartnerUtil.getSupplierByUserOfBizPartner();
            args.addCustomQFilter(new QFilter("id", "in", supIdList));
        }
    }
}
