/*
 * Handles the supplier form's change operation and its status tab. After binding, the form is
 * marked unchanged and the tab matching the supplier's audit status is activated. Before change, a
 * supplier whose audit status is the UNAUDIT value is refused, and extension filter services can
 * veto the change. After a successful change, existing saved change bills block opening a new one
 * unless a configuration switch allows it. Otherwise the supplier change page opens in a new tab
 * for this supplier.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.plugin.AbstractAdmBillPlugIn;
import kd.scm.common.task.SupChgFilterDefService;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * 功能描述：供应商编辑插件
 *
 */
public class AdmSupplierEdit extends AbstractAdmBillPlugIn {

    /**
     * 功能描述：页面绑定数据后
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        this.resetStatus();
    }

    /**
     * 功能描述：项目单击前
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the change operation is checked here; other operations pass through untouched.
        if(operateKey.equals("change")){
            //如果注册驳回，则不能修改供应商变更
            if(this.getModel().getDataEntity().getString("auditstatus").equals(SrmSupplierStatusEnum.UNAUDIT.getValue())){
                this.getView().showTipNotification(ResManager.loadKDString("注册驳回状态的供应商不能进行资料变更。",
                        "AdmSupplierEdit_3", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            Map<String, Object> result = null;
            // The primary key is turned into a Long through its string form, so it must be
            // numeric.
            Long supId = Long.parseLong(this.getModel().getDataEntity().getPkValue().toString());
           // Extension services registered under this key are asked in turn, with
           // SupChgFilterDefService passed as the default implementation.
           PluginProxy<ISupChgFilterService> pluginProxy = PluginProxy.create(new SupChgFilterDefService(), ISupChgFilterService.class,
                    "SCM_SRM_SRMSUPCHGFILTERSERVICE_EXT",null);
            List<ISupChgFilterService> plugins = pluginProxy.getPlugins();
            if(plugins != null && !plugins.isEmpty()){
                // Each call overwrites result, so only the last service's answer decides.
                for (ISupChgFilterService srmSupChgFilterService : plugins) {
                    result = srmSupChgFilterService.supplierChgFilter(supId);
                }
            }
            // A null result lets the change proceed; a success value of false shows the service's
            // message and cancels.
            if(result !=null && !(Boolean)result.get("success")){
                this.getView().showTipNotification(result.get("message").toString());
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * 功能描述：单据操作后
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String key =  afterDoOperationEventArgs.getOperateKey();
        if(!Objects.nonNull(operationResult)){
            return;
        }
        if (operationResult.isSuccess()) {
            if(key.equals("change")){
                // 快速至供应商变更
                boolean isExistSaveChgBill = false;
                QFilter qFilter = new QFilter("paramkey", "=", "enableExistSaveChgBill");
                qFilter.and(new QFilter("paramvalue", "=", "Y"));
                // A pur_updateparamconfig row with paramkey enableExistSaveChgBill and paramvalue
                // Y turns off the saved-bill check below.
                isExistSaveChgBill = QueryServiceHelper.exists("pur_updateparamconfig", qFilter.toArray());
                // 若为false 才做校验
                if(!isExistSaveChgBill){
                    // 若存在保存的变更单，则提示具体单据号码
                    QFilter chgQf = new QFilter("origin", "=", "1");
                    // Saved bills are srm_supchange rows with origin 1, this supplier's id and
                    // bill status A.
                    chgQf.and(new QFilter("supplier.id", "=", getModel().getDataEntity(true).getLong("id")));
                    chgQf.and(new QFilter("billstatus", "=", "A"));
                    DynamicObjectCollection srmSupchanges = QueryServiceHelper.query("srm_supchange", "billno", chgQf.toArray());
                    StringBuilder chgBuilder = new StringBuilder();
                    for (DynamicObject chgRow : srmSupchanges) {
                        chgBuilder.append(chgRow.getString("billno")).append("，");
                    }
                    // 若存在重复数据提交显示
                    if(chgBuilder.length() > 0){
                        // The trailing separator is cut off, so bills B1 and B2 give "B1，B2".
                        String  numberMsg = chgBuilder.substring(0, chgBuilder.length() - 1);
                        this.getView().showErrorNotification(ResManager.loadKDString("已存在“保存”的变更单，单据编号：“{0}”，可到原变更单执行继续变更或删除原变更单后重新发起资料变更流程。",
                                "AdmSupplierEdit_4", "scm-adm-formplugin", new Object[]{numberMsg}));
                        // Returning here keeps the change page from opening while such a bill
                        // exists.
                        return;
                    }
                }
                OpenFormUtil.openBasePage(this.getView(), "adm_supplierchg", getModel().getDataEntity().getLong("id"), BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
            }
        }
    }

    /**
     * 功能描述：重置状态
     */
    private void resetStatus() {
        // 数据改变标志设置为FALSE
        this.getModel().setDataChanged(false);
        DynamicObject tempObj = this.getModel().getDataEntity();
        if (tempObj == null) {
            return;
        }
        String bizStatus = tempObj.getString("auditstatus");
        if (bizStatus == null) {
            return;
        }
        // The tab key is the status lowercased plus "tab", so status C activates ctab in
        // status_tabap; a null entity or status leaves the tab unchanged.
        BillFormUtil.activeTab(this.getView(), "status_tabap", bizStatus.toLowerCase() + "tab");
    }

}
