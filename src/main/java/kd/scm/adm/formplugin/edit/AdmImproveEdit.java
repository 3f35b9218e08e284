/*
 * Guards and routes the feedback and finish actions of an improvement feedback bill.
 * beforeItemClick cancels the feedback button for unsaved bills, bills already given feedback and
 * bills that are not audited, and cancels the finish button for unsaved bills. After a feedback
 * operation succeeds, afterDoOperation locks the bill with MutexHelper and opens adm_improvecfm;
 * after a finish operation succeeds it opens adm_improveresult, but only in the improving or
 * rejected states. Both pages use the callback id "callbackid", so closing either one releases the
 * lock and refreshes the form.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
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
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmImproveConfirmStatusEnum;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.OpenFormUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 功能描述:准入改善反馈表单插件
 *
 */
@SdkDeprecated
public class AdmImproveEdit extends AbstractAdmBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.equals("bar_confirm", key)) { //反馈
            // The primary key is cast to long, and 0 means the bill has not been saved yet.
            long billId = (long) this.getModel().getDataEntity().getPkValue();
            if (billId == 0) {//未保存时不能反馈
                evt.setCancel(true);
                return;
            }
            String confirmStatus = this.getModel().getDataEntity().getString("confirmstatus");
            if (confirmStatus == null || !confirmStatus.equals(SrmImproveConfirmStatusEnum.TODO.getVal())) {
                this.getView().showTipNotification(ResManager.loadKDString("该单据已反馈，不能再次反馈。", "AdmImproveEdit_0",
                    "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
            // The bill status is read again from the database instead of from the form, and the
            // action is blocked only when a stored status exists and is not "C".
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(this.getView().getEntityId(), "billstatus",
                new QFilter[]{new QFilter("id", "=", this.getModel().getDataEntity().getPkValue())});
            if (Objects.nonNull(dynamicObject) && Objects.nonNull(dynamicObject.getString("billstatus")) && !"C".equals(dynamicObject.getString("billstatus"))) {
                this.getView().showTipNotification(ResManager.loadKDString("该单据状态不为已审核，不能改善反馈。", "AdmImproveEdit_2",
                        "scm-adm-formplugin"));
                evt.setCancel(true);
                return;
            }
        }
        if (StringUtils.equals("bar_finish", key)) { //改善完成
            // Finishing needs only a saved bill; the status checks for it happen in
            // afterDoOperation.
            long billId = (long) this.getModel().getDataEntity().getPkValue();
            if (billId == 0) {//未保存时不能改善完成
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);
        long billId = (long) this.getModel().getDataEntity().getPkValue();

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "myconfirm":
                    //先把单据锁住，然后再打开反馈页面，关闭后释放
                    StringBuilder lockInfo = new StringBuilder(16);
                    // If the lock for this bill and operation cannot be taken, the message
                    // returned in lockInfo is shown and the feedback page is not opened.
                    if (!MutexHelper.require("adm_improve", billId, "myconfirm", true, lockInfo)) {
                        this.getView().showTipNotification(lockInfo.toString());
                        break;
                    }
                    OpenFormUtil.openBillPage(this.getView(), "adm_improvecfm", billId, BillOperationStatus.EDIT, ShowType.Modal, null, new CloseCallBack(this, "callbackid"));
                    break;
                case "finish":
                    String confirmStatus = this.getModel().getDataEntity().getString("confirmstatus");
                    // The result page opens only in the improving or improve-rejected states; in
                    // any other state the operation succeeds but nothing opens.
                    if (confirmStatus == null || !(confirmStatus.equals(SrmImproveConfirmStatusEnum.IMPROVING.getVal())
                            || confirmStatus.equals(SrmImproveConfirmStatusEnum.IMPROVE_REJECT.getVal()))) {
                        break;
                    }

                    OpenFormUtil.openBillPage(this.getView(), "adm_improveresult", billId, BillOperationStatus.EDIT, ShowType.Modal, null, new CloseCallBack(this, "callbackid"));

                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        super.closedCallBack(closedCallBackEvent);

        // Both modal pages share this id, so the release and the refresh run whenever either page
        // closes.
        if (closedCallBackEvent.getActionId().equals("callbackid")) {
            long billId = (long) this.getModel().getDataEntity().getPkValue();
            // The lock is released under the same entity and operation key it was taken with, with
            // the bill id passed as a string.
            MutexHelper.release("adm_improve", "myconfirm", String.valueOf(billId));
            this.getView().invokeOperation("refresh");
        }
    }

}
