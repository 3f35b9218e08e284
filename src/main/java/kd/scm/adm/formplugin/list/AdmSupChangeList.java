/*
 * List plugin for supplier change bills. Before the "change" operation, it maps the user's
 * supplier to its master id and finds the audited srm_supplier record. It then stores that
 * record's id in the page cache and blocks the change if saved change bills exist or an extension
 * plugin refuses. After a successful change, afterDoOperation opens adm_supplierchg with the
 * cached id. For quickchange, it validates the selected bill and opens the same page by supplier
 * id.
 */
package kd.scm.adm.formplugin.list;

import java.util.HashMap;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.adm.common.utils.AdmBizPartnerUtil;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.plugin.AbstractAdmListPlugin;
import kd.scm.common.task.SupChgFilterDefService;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SupplierChangeValidator;
import kd.sdk.scm.common.extpoint.ISupChgFilterService;

public class AdmSupChangeList extends AbstractAdmListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilterList = e.getQFilters();
        //添加商务伙伴过滤
        qFilterList.add(AdmBizPartnerUtil.assembleQFilterBizPartner());
        // Rows from origin 1 are always shown; rows from origin 2 are shown only when cfmstatus is
        // B.
        qFilterList.add(new QFilter("origin", "=", "1").or(new QFilter("origin", "=", "2").and(new QFilter("cfmstatus", "=", "B"))));
    }

    /**
     * Has an empty body and does not call the superclass method, so no click is checked here.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (operateKey.equals("change")) {
            long curSupplierId = BizPartnerUtil.getCurSupplierId();
            // When the current supplier id is zero, -1 is used for the lookup below instead.
            if (curSupplierId == 0) {
                curSupplierId = -1;
            }
            QFilter supplierQFilter = new QFilter("id", "=", curSupplierId);
            // 查询id对应的masterid
            DynamicObject suppllier = QueryServiceHelper.queryOne("bd_supplier", "masterid", supplierQFilter.toArray());
            // When no bd_supplier row matches, curSupplierId keeps its earlier value (the raw id
            // or -1) for the srm_supplier query.
            if (null != suppllier) {
                curSupplierId = suppllier.getLong("masterid");
            }
            QFilter qFilter = new QFilter("status", "=", SrmSupplierStatusEnum.AUDIT.getValue()).and(new QFilter("supplier", "=", curSupplierId));
            DynamicObject supplier = QueryServiceHelper.queryOne("srm_supplier", "id", new QFilter[]{qFilter});
            if (supplier != null) {
                // Stored under "billid" for the "change" case in afterDoOperation, which parses it
                // as the bill to open.
                this.getPageCache().put("billid", supplier.getString("id"));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("当前用户没有对应的供应商，不能进行变更。","AdmSupChangeList_0", "scm-adm-formplugin", new Object[0]));
                args.setCancel(true);
            }
            // The later checks run only when a supplier was found; otherwise the operation is
            // already cancelled.
            if (supplier != null) {
                Long supId = supplier.getLong("id");
                //是否允许存在保存状态的变更单
                qFilter = new QFilter("paramkey", "=", "enableExistSaveChgBill");
                qFilter.and(new QFilter("paramvalue", "=", "Y"));
                // A pur_updateparamconfig row with enableExistSaveChgBill = Y skips the duplicate
                // check. Otherwise, saved (status A) origin-1 change bills of this supplier block
                // the change.
                boolean isExistSaveChgBill = QueryServiceHelper.exists("pur_updateparamconfig", qFilter.toArray());
                if (!isExistSaveChgBill) {
                    QFilter chgQf = new QFilter("origin", "=", "1");
                    chgQf.and(new QFilter("supplier.id", "=", supId));
                    chgQf.and(new QFilter("billstatus", "=", "A"));
                    DynamicObjectCollection srmSupchanges = QueryServiceHelper.query("srm_supchange", "billno", chgQf.toArray());
                    StringBuilder chgBuilder = new StringBuilder();
                    for (DynamicObject chgRow : srmSupchanges) {
                        // Each bill number is followed by a full-width comma. For example, bills
                        // C1 and C2 build "C1，C2，", which is trimmed below to "C1，C2".
                        chgBuilder.append(chgRow.getString("billno")).append("，");
                    }
                    if (chgBuilder.length() > 0) {
                        // 去掉最后一个字符
                        String numberMsg = chgBuilder.substring(0, chgBuilder.length() - 1);
                        this.getView().showErrorNotification(ResManager.loadKDString("已存在“保存”的变更单，单据编号：“{0}”，可到原变更单执行继续变更或删除原变更单后重新发起资料变更流程。", 
                            "AdmSupplierEdit_4", "scm-adm-formplugin", new Object[]{numberMsg}));
                        args.setCancel(true);
                        return;
                    }
                }
                //扩展判断，若符合其他条件，则不允许供应商变更
                Map<String, Object> result = null;
                PluginProxy<ISupChgFilterService> pluginProxy = PluginProxy.create(new SupChgFilterDefService(), ISupChgFilterService.class, "SCM_SRM_SRMSUPCHGFILTERSERVICE_EXT", null);
                List<ISupChgFilterService> plugins = pluginProxy.getPlugins();
                if (plugins != null && !plugins.isEmpty()) {
                    for (ISupChgFilterService srmSupChgFilterService : plugins) {
                        result = srmSupChgFilterService.supplierChgFilter(supId);
                    }
                }
                // A plugin result is expected to carry a Boolean under "success" and text under
                // "message".
                if (result != null && !(Boolean) result.get("success")) {
                    this.getView().showTipNotification(result.get("message").toString());
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "change": //变更
                    // Depends on beforeDoOperation having cached "billid" for this same "change"
                    // operation.
                    long billId = Long.parseLong(this.getPageCache().get("billid"));
                    OpenFormUtil.openBillPage(this.getView(), "adm_supplierchg", billId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, null, null);
                    break;
                // Only quickchange is handled here; other operation keys do nothing.
                default:
                    //快速变更
                    if ("quickchange".equals(operateKey)) {
                        long bill = SrmCommonUtil.getBillSelectedId(this.getView(), this.getView().getControl("billlistap"));
                        // With no selected row, nothing is validated or opened.
                        if (bill == 0) {
                            return;
                        }
                        //以下校验只验证了快速变更，未验证变更，所以以下校验仅供快速变更使用
                        SupplierChangeValidator.Message message = SupplierChangeValidator.validQuickChange(this.getView(), bill, "adm_supchange");
                        if (message.getResult()) {
                            long supplierId = message.getSupplierId();
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("supchange_id", bill);
                            //变更单为暂存状态时传入其单据编号
                            DynamicObject query = QueryServiceHelper.queryOne("adm_supchange", "billstatus,billno", new QFilter[]{new QFilter("id", "=", bill)});
                            String billstatus = query.getString("billstatus");
                            if ("A".equals(billstatus)) {
                                paramMap.put("supchange_billno", query.get("billno"));
                            }
                            // Opens adm_supplierchg in a new main tab keyed by supplier id.
                            // paramMap passes the change bill id, plus its bill number when the
                            // bill is saved.
                            OpenFormUtil.openBasePage(this.getView(), "adm_supplierchg", supplierId, BillOperationStatus.EDIT, ShowType.MainNewTabPage, paramMap, null);
                        }
                    }
            }
        }
    }
}
