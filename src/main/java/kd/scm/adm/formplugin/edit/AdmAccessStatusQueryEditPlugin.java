/*
 * Checks the registration status of the account typed into the number field. Both the getmsg
 * button and the submit operation run validateInfo. It looks the value up in bos_user,
 * adm_supplierreg, srm_user, tnd_regexpert and adm_registerstatus, and shows a message for each
 * failing case. When the button is clicked, a failed check cancels the click. On submit, a passing
 * account sends a show parameter for the matching registration form back to the parent view and
 * closes this one. An account that already has an approved platform user gets a confirm box
 * instead, whose callback opens the login page.
 */
package kd.scm.adm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.CommonUtil;

/**
 * 注册账号状态查询插件
 */
public class AdmAccessStatusQueryEditPlugin extends AbstractFormPlugin {

    /**
     * Adds this plugin as click listener on the getmsg button; without it beforeClick would not
     * fire for that button.
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Button getMsg = this.getView().getControl("getmsg");
        getMsg.addClickListener(this);
    }

    /**
     * Acts only for getmsg when no earlier listener has cancelled the click. It validates with
     * isValidateCode false, which never navigates, and cancels the click on failure so the
     * button's action does not run.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals("getmsg", source.getKey()) && !evt.isCancel()) {
            if (!validateInfo(false)) {
                evt.setCancel(true);
            }
        }
    }

    /**
     * On submit, runs the full check with isValidateCode true. The boolean result is not read
     * here, so this path only shows messages and may navigate; it does not cancel the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        final String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "submit":
                if (!args.isCancel()) {
                    this.validateInfo(true);
                }
                break;
        }
    }

    /**
     * Returns false for an empty account, an unknown user, a user not in AUDIT status, a
     * disabled-only user, or a missing registration when no navname parameter was passed. In
     * button mode (isValidateCode false) it also returns false for an already approved account, so
     * the click is cancelled while the confirm box shows. Every other path returns true.
     */
    private boolean validateInfo(boolean isValidateCode) {
        Object numberobj = this.getModel().getValue("number");
        // Spaces are stripped in the model itself, so "138 0000 0000" becomes "13800000000" both
        // on screen and in every query below; tabs and other whitespace stay.
        if (numberobj != null) {
            this.getModel().setValue("number", numberobj.toString().replace(" ", ""));
        }
        String number = numberobj == null ? null : this.getModel().getValue("number").toString();
        boolean isSucced = true;

        if (number == null || number.trim().equals("")) {
            this.getView().showMessage(
                    ResManager.loadKDString("账号不能为空。", "AdmLoginPlugin_12", "scm-adm-formplugin", new Object[0]));
            isSucced = false;
        }
        if (isSucced) {
            // The bos_user query is limited to one row, so this list holds at most one id and only
            // its emptiness is used.
            List<Long> availableSecUser = new ArrayList<>(1);
            QFilter qFilter = new QFilter("phone", QCP.equals, number).or("email", QCP.equals, number)
                    .and(new QFilter("enable", QCP.equals, "1"));
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "bos_user", "id",
                    new QFilter[] { qFilter }, "id", 1)) {
                dataSet.forEach(row -> {
                    availableSecUser.add(row.getLong("id"));
                });
            }

            // Counts supplier registrations whose phone, newphone or newemail equals the account
            // and whose audit status is A, B or D.
            QFilter regQf = new QFilter("phone", QCP.equals, number);
            regQf.or(new QFilter("newphone", QCP.equals, number));
            regQf.or(new QFilter("newemail", QCP.equals, number));
            final List<String> auditstatusList = new ArrayList<>(16);
            auditstatusList.add("A");
            auditstatusList.add("B");
            auditstatusList.add("D");
            regQf.and(new QFilter("auditstatus", QCP.in, auditstatusList));
            boolean exists = QueryServiceHelper.exists("adm_supplierreg", regQf.toArray());
            // A bos_user match with no such registration is treated as already approved, and the
            // user is offered the login page through the jumpToLogin callback.
            if (!availableSecUser.isEmpty() && !exists) {
                this.getView().showConfirm(
                        ResManager.loadKDString("此账号已审批通过，请点击“登录”按钮进入系统。", "AdmLoginPlugin_13",
                                "scm-adm-formplugin", new Object[0]),
                        MessageBoxOptions.OK, new ConfirmCallBackListener("jumpToLogin"));
                if (!isValidateCode) return false;
            } else {
                // Rows come ordered by id, so enableData ends up holding the fields of the last
                // enabled srm_user row. disableData only records that some disabled row exists;
                // its values are never read.
                Map<String, Object> enableData = new HashMap<>();
                Map<Long, Long>disableData = new HashMap<>();
                try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "srm_user",
                        "id,number,name,enterprise,status,enable",
                        new QFilter[] { new QFilter("number", QCP.equals, number).or(new QFilter("email", QCP.equals, number)) },
                        "id")) {
                    dataSet.forEach(row -> {
                        if (row.getBoolean("enable")) {
                            enableData.put("id", row.getLong("id"));
                            enableData.put("name", row.getString("name"));
                            enableData.put("number", row.getString("number"));
                            enableData.put("enterprise", row.get("enterprise"));
                            enableData.put("status", row.getString("status"));
                        } else {
                            disableData.put(row.getLong("id"),row.getLong("id"));
                        }
                    });
                }
                // The branches are tried in order. If an enabled row and a disabled row both
                // exist, the enabled row decides, so the disabled message appears only when no
                // enabled row exists.
                if (disableData.isEmpty()&&enableData.isEmpty()) {
                    this.getView().showMessage(
                            ResManager.loadKDString("获取验证码失败，当前用户不存在或已被删除。", "AdmLoginPlugin_5", "scm-adm-formplugin", new Object[0]));
                    isSucced = false;
                } else if (!enableData.isEmpty() && !BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))) {
                    this.getView().showMessage(
                            ResManager.loadKDString("当前用户还未经过采购方审核，暂时不能登录。", "AdmLoginPlugin_6", "scm-adm-formplugin", new Object[0]));
                    isSucced = false;
                } else if (enableData.isEmpty()&&!disableData.isEmpty()) {
                    this.getView().showMessage(
                            ResManager.loadKDString("当前用户已经被禁用，不能再登录。", "AdmLoginPlugin_7", "scm-adm-formplugin", new Object[0]));
                    isSucced = false;
                } else if (!enableData.isEmpty() && BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))) {
                    // The navname custom parameter only changes whether a missing registration
                    // counts as failure. With navname present, the message still shows but
                    // isSucced stays true.
                    Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

                    // Both lookups run before branching; an expert id of 0 means no expert
                    // registration exists.
                    List<Long> supplierReg = this.querySupplierReg(number);
                    long expertId = this.queryExpertReg(number);

                    if (supplierReg.isEmpty() && expertId == 0 && !customParams.containsKey("navname")) {
                        this.getView().showMessage(ResManager.loadResFormat(ResManager.loadKDString("没有找到账号为%1所对应的企业注册资料，请联系管理员。","AdmLoginPlugin_15", "scm-adm-formplugin", new Object[0])
                                ,"AdmLoginPlugin_15", "scm-adm-formplugin",new Object[]{number}));
                        isSucced = false;
                    } else if(supplierReg.isEmpty() && expertId == 0 ){
                        this.getView().showMessage(ResManager.loadResFormat(ResManager.loadKDString("没有找到账号为%1所对应的企业注册资料，请联系管理员。","AdmLoginPlugin_15", "scm-adm-formplugin", new Object[0])
                                ,"AdmLoginPlugin_15", "scm-adm-formplugin",new Object[]{number}));
                    } else if (expertId != 0 && isValidateCode) {
                        // 专家注册跳到专家注册单
                        jumpToNextPage(expertId, "tnd_registerstatus");
                        this.getView().close();
                    } else if (!supplierReg.isEmpty() && isValidateCode) {
                        // The status bill is matched on either the typed account or the srm_user
                        // number, in case the two differ. It must also have audit status A, B or
                        // D.
                        Object phone = enableData.get("number");
                        QFilter qf = new QFilter("phone", QCP.equals, number).or(new QFilter("phone", QCP.equals, phone));
                        final List<String> regauditstatusList = new ArrayList<>(16);
                        regauditstatusList.add("A");
                        regauditstatusList.add("B");
                        regauditstatusList.add("D");
                        qf.and(new QFilter("auditstatus", QCP.in, regauditstatusList));

                        DynamicObjectCollection query = QueryServiceHelper.query("adm_registerstatus", "id", qf.toArray());
                        // Only the first matching status bill is opened; with none, nothing
                        // happens and this view stays open.
                        if (!query.isEmpty()) {
                            long id = query.get(0).getLong("id");
                            jumpToNextPage(id,"adm_registerstatus_layout");
                            this.getView().close();
                        }
                    }
                }
            }
        }
        // This generic message is added on top of whatever specific message a failing branch
        // already showed.
        if (!isSucced)
        {
            this.getView().showMessage(
                    ResManager.loadKDString("登录信息不正确，请查询详情。", "AdmLoginPlugin_10", "scm-adm-formplugin", new Object[0]));
        }
        return isSucced;
    }

    /**
     * Handles the confirm from the approved-account case: it opens login.html on the current
     * domain, then closes this view.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("jumpToLogin".equals(messageBoxClosedEvent.getCallBackId())) {
            String url = CommonUtil.getDomainUrlWidthouSlash() + "/login.html";
            this.getView().openUrl(url);
            this.getView().close();
        }
    }

    /**
     * Returns the ids of enabled supplier registrations whose phone, newphone or newemail equals
     * the account; the list is empty when none match.
     */
    private List<Long> querySupplierReg(String number) {
        QFilter numberQf = new QFilter("phone", QCP.equals, number);
        numberQf.or(new QFilter("newphone", QCP.equals, number));
        numberQf.or(new QFilter("newemail", QCP.equals, number));
        QFilter qf = new QFilter("enable", QCP.equals, "1");
        qf.and(numberQf);
        List<Long> supplierReg = new ArrayList<>(1);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "adm_supplierreg",
                "id",
                qf.toArray(), "id")) {
            dataSet.forEach(row -> supplierReg.add(row.getLong("id")));
        }
        return supplierReg;
    }

    /**
     * An id of 0 means nothing was found, and the method does nothing. The parameter is returned
     * to the parent instead of being shown here, so the parent opens the form, embedded in its
     * container.
     */
    private void jumpToNextPage(long id, String targetEntity) {
        if (id != 0) {
            FormShowParameter bsp = null;
            // The status layout opens the record itself by primary key in edit mode. Other
            // targets, such as tnd_registerstatus, get the id through the regBillId custom
            // parameter.
            if(StringUtils.equals("adm_registerstatus_layout",targetEntity)){
                bsp = new BaseShowParameter();
                ((BaseShowParameter)bsp).setPkId(id);
                ((BaseShowParameter)bsp).setBillStatus(BillOperationStatus.EDIT);
            }else {
                bsp = new FormShowParameter();
                bsp.setFormId(targetEntity);
                bsp.getCustomParams().put("regBillId", id);
            }
            bsp.getOpenStyle().setShowType(ShowType.InContainer);
            // The form id is set after both branches, so the BaseShowParameter path also gets its
            // target form.
            bsp.setFormId(targetEntity);
            // 标记查询状态窗口已关闭
            bsp.getCustomParams().put("isfinish", true);
            this.getView().returnDataToParent(bsp);
        }
    }

    /**
     * Finds an expert registration whose telephone or email equals the account. It returns its id,
     * or 0 when queryOne finds none.
     */
    private long queryExpertReg(String number) {
        QFilter qFilter = new QFilter("telephone", QCP.equals, number);
        qFilter.or("email", QCP.equals, number);
        DynamicObject info = QueryServiceHelper.queryOne("tnd_regexpert", "id", new QFilter[] { qFilter });
        if (info != null) {
            return info.getLong("id");
        }
        return 0;
    }
}
