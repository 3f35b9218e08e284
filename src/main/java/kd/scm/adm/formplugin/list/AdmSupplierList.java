/*
 * Supplier list plugin that limits the rows shown to those matched by the business-partner filter
 * and checks the "change" operation before it runs. After a successful change, it opens the change
 * page. Before the operation, beforeDoOperation reads the selected row, checks its audit status
 * and looks for saved change bills. It then asks any registered extension plugins and cancels the
 * operation on the first failed check. Only a change that passes all these checks reaches
 * afterDoOperation, which reads the same selected id again and opens it for editing.
 */
package kd.scm.adm.formplugin.list;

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
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.task.SupChgFilterDefService;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SrmSupplierVersionUtil;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

/**
 * 类描述: 供应商列表插件    
 *
 */
 public class AdmSupplierList extends AbstractListPlugin {

    /**
     * 设置过滤事件
     * 供应商管控
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Calling super first keeps the filters set by the framework; the partner filter is
        // appended to them, so it narrows the list and replaces nothing.
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();

        /*
         * 添加业务伙伴过滤条件
         */
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt)  {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Every operation on this list passes through here, but only the "change" key is checked;
        // all other keys fall through untouched.
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if (operateKey.equals("change")) {
            long billId = SrmCommonUtil.getBillSelectedId(getView(), this.getView().getControl("billlistap"));
            // A zero id is treated as no usable selection, and the operation is stopped silently.
            if (billId == 0L) {
                args.setCancel(true);
                return;
            }
            QFilter supQFilter = new QFilter("id", "=", billId);
            DynamicObject obj = QueryServiceHelper.queryOne("adm_supplier", "auditstatus,name,id", supQFilter.toArray());
            if (obj == null) {
                args.setCancel(true);
                return;
            }
            // Suppliers in the UNAUDIT status are refused with a tip and not an error, so the user
            // sees why nothing happened.
            if (obj.getString("auditstatus").equals(SrmSupplierStatusEnum.UNAUDIT.getValue())) {
                this.getView().showTipNotification(ResManager.loadKDString("注册驳回状态的供应商不能进行资料变更。", "AdmSupplierList_2", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Duplicate saved change bills are only blocked when no config row sets
            // enableExistSaveChgBill to Y; if such a row exists, the lookup below is skipped.
            QFilter qFilter = new QFilter("paramkey", "=", "enableExistSaveChgBill");
            qFilter.and(new QFilter("paramvalue", "=", "Y"));
            boolean isExistSaveChgBill = QueryServiceHelper.exists("pur_updateparamconfig", qFilter.toArray());
            if (!isExistSaveChgBill) {
                // Matches change bills with origin "1" for this supplier whose billstatus is "A",
                // which the message below calls saved.
                QFilter chgQf = new QFilter("origin", "=", "1");
                chgQf.and(new QFilter("supplier.id", "=", billId));
                chgQf.and(new QFilter("billstatus", "=", "A"));
                DynamicObjectCollection srmSupchanges = QueryServiceHelper.query("srm_supchange", "billno", chgQf.toArray());
                StringBuilder chgBuilder = new StringBuilder();
                for (DynamicObject chgRow : srmSupchanges) {
                    chgBuilder.append(chgRow.getString("billno")).append("，");
                }
                if (chgBuilder.length() > 0) {
                    // Drops the trailing separator, so bill numbers "B1" and "B2" become "B1，B2"
                    // in the message.
                    String numberMsg = chgBuilder.substring(0, chgBuilder.length() - 1);
                    this.getView().showErrorNotification(ResManager.loadKDString("已存在“保存”的变更单，单据编号：“{0}”，可到原变更单执行继续变更或删除原变更单后重新发起资料变更流程。", "AdmSupplierEdit_4", "scm-adm-formplugin", new Object[]{numberMsg}));
                    args.setCancel(true);
                    return;
                }
            }

            // Stays null when no extension plugin is registered, and the change then goes ahead.
            Map<String,Object> result = null;
            Long supId = obj.getLong("id");
            // 插件,判断供应商是否允许编辑
            PluginProxy<ISupChgFilterService> pluginProxy = PluginProxy.create(new SupChgFilterDefService(),
                    ISupChgFilterService.class, "SCM_SRM_SRMSUPCHGFILTERSERVICE_EXT", null);
            List<ISupChgFilterService> plugins = pluginProxy.getPlugins();
            if (plugins != null && !plugins.isEmpty()) {
                // Each plugin overwrites result, so only the last plugin's answer is checked
                // below.
                for (ISupChgFilterService srmSupChgFilterService : plugins) {
                    result = srmSupChgFilterService.supplierChgFilter(supId);
                }
            }
            // The map must hold a Boolean under "success" and, when that is false, a "message"
            // entry to show.
            if (result != null && !(Boolean) result.get("success")) {
                this.getView().showTipNotification(result.get("message").toString());
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String key = afterDoOperationEventArgs.getOperateKey();
        // The change page opens only when the operation came back with a successful result.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            if (key.equals("change")) {
                // Reads the selection again instead of passing it on from beforeDoOperation, so it
                // relies on the selected row not changing in between.
                long billId = SrmCommonUtil.getBillSelectedId(getView(), this.getView().getControl("billlistap"));
                OpenFormUtil.openBillPage(
                        getView(),
                        "adm_supplierchg",
                        billId,BillOperationStatus.EDIT, ShowType.MainNewTabPage,
                        null,
                        null);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after every data bind, so the column visibility follows the current version setting
        // each time the list is refreshed.
        initPhoneAndEmail();
    }

    private void initPhoneAndEmail(){
        // When this version flag is on, the newphone and newemail columns are shown and the old
        // phone column is hidden; when it is off, the reverse happens.
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        if (enableSupplieSrmVersion) {
            this.getView().setVisible(Boolean.FALSE, "phone");
            this.getView().setVisible(Boolean.TRUE, "newphone","newemail");
        } else {
            this.getView().setVisible(Boolean.TRUE, "phone");
            this.getView().setVisible(Boolean.FALSE, "newphone","newemail");
        }
    }
 }
