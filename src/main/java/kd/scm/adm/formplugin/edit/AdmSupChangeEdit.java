/*
 * Drives the supplier change bill form. After a successful quick change it opens the supplier
 * change page and closes itself. After binding it hides attachment tabs that would be empty, and
 * picking a supplier copies its business partner. Closing a saved but unsubmitted bill asks
 * whether to submit first. The page cache key confirmcolse ties these together: setting it to
 * "true" before a close lets beforeClosed pass without asking. confirmCallBack handles the answer,
 * either submitting with validation ignored or marking the close as confirmed, and then closes the
 * view again.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.adm.common.utils.AdmSupplierChgConfigFieldsUtil;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SupplierChangeValidator;

/**
 * 功能描述：供应商变更编辑插件
 *
 */
public class AdmSupChangeEdit extends AbstractAdmBillPlugIn{

    private Log log  = LogFactory.getLog(this.getClass().getName());
    /**
     * 功能描述：单据操作后
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Only a successful operation goes further; a null or failed result leaves the form as is.
        if(null == result || !result.isSuccess()) {
            return;
        }
        if("quickchange".equals(op.getOperateKey())) {
            // 校验能否一键变更
            SupplierChangeValidator.Message message = SupplierChangeValidator.validQuickChange(this.getView(), getModel().getDataEntity().getPkValue(), "adm_supchange");
            // When the validator refuses, the form stays open; the message's supplier id is the
            // record the change page edits.
            if(!message.getResult()) {
                return;
            }
            // 打开供应商修改界面
            Map<String, Object> paramMap =  new HashMap<>();
            paramMap.put("supchange_id", getModel().getDataEntity().getPkValue());
            String billstatus =  getModel().getDataEntity().getString("billstatus");
            // Only a bill still in status A also passes its bill number along with supchange_id.
            if("A".equals(billstatus)){
                paramMap.put("supchange_billno",  getModel().getDataEntity().get("billno"));
            }
            OpenFormUtil.openBasePage(this.getView(), "adm_supplierchg", message.getSupplierId(), BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
            // Setting the flag before close stops beforeClosed from cancelling this close with the
            // submit prompt.
            this.getPageCache().put("confirmcolse",  "true");
            this.getView().close();
        }
    }

    /**
     * 功能描述：单据绑定数据后
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        try {
            // Each map entry pairs an old attachment panel key with a new one. The advanced tab
            // for the new key is hidden only when both panels exist and hold no attachments.
            Map<String, String> chgAttachFieldsMap = AdmSupplierChgConfigFieldsUtil.getChgAttachFieldsMap(true);
            // 变更附件映射字段高级页签
            Map<String, String> chgAttachAdvconapMap = AdmSupplierChgConfigFieldsUtil.getChgAttachAdvconapMap();
            for (Map.Entry<String, String> entry : chgAttachFieldsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                AttachmentPanel oldAttachField = getControl(key);
                AttachmentPanel newAttachField = getControl(value);
                // Pairs whose panels are absent from this form are skipped.
                if (!Objects.nonNull(oldAttachField) || !Objects.nonNull(newAttachField)) {
                    continue;
                }
                if (oldAttachField.getAttachmentData().size() == 0 && newAttachField.getAttachmentData().size() == 0) {
                    // 字段的附件数据均为0，则隐藏，不显示
                    String advconap = chgAttachAdvconapMap.get(value);
                    if (StringUtils.isNotBlank(advconap)) {
                        this.getView().setVisible(Boolean.FALSE, new String[]{advconap});
                    }
                }
            }
            // 评分附件高级页签隐藏
            DynamicObjectCollection picchangedentry = this.getModel().getDataEntity(true).getDynamicObjectCollection("picchangedentry");
            // Without changed-picture rows, tab advconap3 is hidden.
            if(picchangedentry == null || picchangedentry.isEmpty()) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"advconap3"});
            }
        } catch (Exception ex) {
            // Any failure while reading the configuration is logged at info level and swallowed,
            // so the form still opens with whatever visibility was set before the failure.
            log.info("变更单中设置附件可见性时读取配置异常" + ex.getMessage());
        }
    }

    /**
     * 功能描述：值属性更新后
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        switch (propertyName) {
            case "supplier":
                DynamicObject supplier = this.getModel().getDataEntity().getDynamicObject(propertyName);
                // Clearing the supplier leaves bizpartner as it was.
                if (supplier == null) {
                    return;
                }
                DynamicObject bizpartner = supplier.getDynamicObject("bizpartner");
                this.getModel().setValue("bizpartner", bizpartner);
                break;
        }
    }

    /**
     * 功能描述：关闭页面前
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        String billstatus = dataEntity.getString("billstatus");
        String confirmcolse = this.getPageCache().get("confirmcolse");
        // The prompt appears only for a persisted bill (id not 0) in status A with no confirmed
        // close. The close is cancelled here and reissued from confirmCallBack.
        if("A".equals(billstatus) && StringUtils.isEmpty(confirmcolse) && 0L != dataEntity.getLong("id")){
            e.setCancel(true);

            // The buttons are relabelled: Yes reads as confirm submit and Cancel as exit.
            Map<Integer, String> btnNameMaps = new HashMap<>(16);
            // 设置提交按钮名称
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认提交","AdmSupChangeEdit_0",
                    "scm-adm-formplugin", new Object[0]));
            // 设置退出按钮名称
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("退出","AdmSupChangeEdit_1",
                    "scm-srm-formplugin", new Object[0]));

            String notifyDeatialMsg = ResManager.loadKDString("当前单据尚未提交，退出前是否自动提交？",
                    "AdmSupChangeEdit_2", "scm-srm-formplugin", new Object[0]);
            this.getView().showConfirm(notifyDeatialMsg, "", MessageBoxOptions.OKCancel,
                    ConfirmTypes.Default, new ConfirmCallBackListener("comfirmSubmit", this), btnNameMaps);
        }

    }

    /**
     * 功能描述：弹出窗口回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 确认提交按钮回调
        if ("comfirmSubmit".equals(messageBoxClosedEvent.getCallBackId())) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            // 判断回调结果如果是确认提交，则重新提交
            if (result == MessageBoxResult.Yes) {
                OperateOption operateOption = OperateOption.create();
                // Submission runs on the model's current data entity with the ignoreValidation
                // variable set to "true".
                operateOption.setVariableValue("ignoreValidation", String.valueOf(true));
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                OperationResult operationResult = OperationServiceHelper.executeOperate("submit","adm_supchange", new DynamicObject[]{dataEntity},
                        operateOption);
                if(!operationResult.isSuccess()){
                    // A failed submit throws with the collected error details, so the close below
                    // is not reached and the form stays open.
                    throw new KDBizException(ExceptionUtil.getErrorInfoDetails(operationResult.getAllErrorOrValidateInfo()));
                }
            } else {
                // Any answer other than Yes marks the close as confirmed, so the next beforeClosed
                // lets it through.
                this.getPageCache().put("confirmcolse",  "true");
            }

            this.getView().close();
        }
    }

}
