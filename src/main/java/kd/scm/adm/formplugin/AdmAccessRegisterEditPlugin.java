/*
 * Drives a supplier admission registration form, from prefilling it to submitting it and handing
 * off to the next form. When opened with a "regsupplierid" custom parameter, the form is prefilled
 * from that adm_supplier row. Clicking "getmsg" or running "submit" first goes through validate,
 * which checks phone and email format and looks for duplicate accounts and enterprises. After a
 * successful submit, the form data goes to AdmRegistUserSubmitService, is written back to the
 * returned supplier, and the matching adm_supplierreg record is returned to the parent view. When
 * validate finds an unfinished registration, it stores its id in the page cache under "regid", and
 * confirmCallBack reads it back once the user confirms.
 */
package kd.scm.adm.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.adm.common.AdmRegCommonUtils;
import kd.scm.adm.service.opp.AdmRegistUserSubmitService;
import kd.scm.adm.service.valid.AdmRegistValid;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;

/**
 * 准入注册
 */
public class AdmAccessRegisterEditPlugin extends AbstractFormPlugin {

    /**
     * Registers this plugin as the click listener of the "getmsg" button so that beforeClick below
     * receives its clicks.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button getMsg = this.getView().getControl("getmsg");
        getMsg.addClickListener(this);

    }

    /**
     * Prefilling runs only when new data is created, so a form opened on existing data keeps its
     * loaded values.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without a "regsupplierid" custom parameter, nothing is prefilled and the form stays
        // blank.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object regsupplierid = customParams.get("regsupplierid");
        if (null != regsupplierid) {
            long id = Long.parseLong(String.valueOf(regsupplierid));
            QFilter qFilter = new QFilter("id", QCP.equals, id);
            // Queries the supplier by id with its select fields plus "id", so the "id" and
            // "country.id" reads below are available from one queryOne call.
            String selectfields = DynamicObjectUtil.getSelectfields("adm_supplier", false);
            DynamicObject admSupplier = QueryServiceHelper.queryOne("adm_supplier",
                    "id" + "," + selectfields, qFilter.toArray());
            // Property names of a fresh adm_supplierreg object; only form fields that also exist
            // there are copied in the generic loop below.
            List<String> supplierRegAllPros = DynamicObjectUtil.getDynamicAllProperties(ORM.create().newDynamicObject("adm_supplierreg"));
            List<String> accessRegisterAllPros = getaccessRegisterAllPros();
            if (null != admSupplier) {
                this.getModel().setValue("country", admSupplier.getLong("country.id"));
                this.getModel().setValue("enterprisestype", admSupplier.getString("type"));
                this.getModel().setValue("enterprisespros", admSupplier.getString("enterprisespros"));
                this.getModel().setValue("enterprisesname", admSupplier.getString("name"));

                // The social credit code is filled only for the country id 1000001 (the value
                // later held in chinaId); any other country gets the DUNS number instead.
                if (admSupplier.getLong("country.id") == 1000001L) {
                    this.getModel().setValue("societycreditcode",admSupplier.getString("societycreditcode"));
                } else {
                    this.getModel().setValue("dunsnumber",admSupplier.getString("dunsnumber"));
                }
                this.getModel().setValue("idcard",admSupplier.getString("idcard"));
                this.getModel().setValue("name",admSupplier.getString("linkman"));
                this.getModel().setValue("email", admSupplier.getString("newemail"));
                this.getModel().setValue("phone",admSupplier.getString("newphone"));
                this.getModel().setValue("regsupplierid",admSupplier.getString("id"));

                // Copies every remaining form property that adm_supplierreg also defines, reading
                // each value from the queried supplier row; the explicitly mapped fields were
                // removed from this list beforehand, so they are not overwritten here.
                for (String key : accessRegisterAllPros) {
                    if (supplierRegAllPros.contains(key)) {
                        this.getModel().setValue(key, admSupplier.get(key));
                    }
                }
            }
        }
    }

    /**
     * 获取准入注册界面的属性
     */
    private List<String> getaccessRegisterAllPros() {
        // Builds the adm_accessregister property names from a newly created object's entity type,
        // so the list follows that entity's metadata.
        List<String> accessRegisterAllPros = new ArrayList<String>(16);
        DataEntityPropertyCollection props = ORM.create().newDynamicObject("adm_accessregister").getDataEntityType()
                .getProperties();
        for (IDataEntityProperty prop : props) {
            accessRegisterAllPros.add(prop.getName());
        }
        // Removes the fields that initData and afterDoOperation map explicitly, plus id, number
        // and the agreement fields, leaving only the properties that are copied generically in
        // both directions.
        accessRegisterAllPros.remove("multilanguagetext");
        accessRegisterAllPros.remove("country");
        accessRegisterAllPros.remove("regsupplierid");
        accessRegisterAllPros.remove("phone");
        accessRegisterAllPros.remove("email");
        accessRegisterAllPros.remove("name");
        accessRegisterAllPros.remove("idcard");
        accessRegisterAllPros.remove("dunsnumber");
        accessRegisterAllPros.remove("societycreditcode");
        accessRegisterAllPros.remove("enterprisestype");
        accessRegisterAllPros.remove("enterprisespros");
        accessRegisterAllPros.remove("enterprisesname");
        accessRegisterAllPros.remove("number");
        accessRegisterAllPros.remove("id");
        accessRegisterAllPros.remove("isagreed");
        accessRegisterAllPros.remove("agreement");
        return accessRegisterAllPros;
    }

    /**
     * 验证
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // Only the "getmsg" button is checked here; clicks on other controls pass through
        // untouched.
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), "getmsg")) {
            // A click already cancelled by an earlier handler stays cancelled and skips
            // validation; otherwise a failed validate cancels it.
            if (evt.isCancel() || !this.validate("getmsg")) {
                evt.setCancel(true);
            }
        }
    }

    /**
     * Intercepts only the "submit" operation and runs validate before the operation executes.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The source is cast to AbstractOperate to read the key, and for submit to FormOperate to
        // reach its OperateOption.
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if (StringUtils.equals(operateKey, "submit")) {
            FormOperate source = (FormOperate) args.getSource();
            OperateOption option = source.getOption();
            // Sets the "isshowmessage" variable to "false" on the submit operation's option before
            // any validation runs, whether or not the operation is later cancelled.
            option.setVariableValue("isshowmessage", "false");
            // An operation already cancelled upstream is left cancelled without running validate,
            // which avoids duplicate prompts.
            if (args.isCancel()) {
                args.setCancel(true);
            } else {
                if (!this.validate("submit")) {
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if (StringUtils.equals(operateKey, "submit")) {
            // A failed submit operation shows its collected errors and stops, so nothing is sent
            // to the registration service.
            if (!args.getOperationResult().isSuccess()) {
                this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：", "AdmRegisterPlugin_22", "scm-adm-formplugin"),
                        ExceptionUtil.getErrorInfoDetails(args.getOperationResult().getAllErrorOrValidateInfo()),
                        MessageTypes.Permission);
                return;
            }
            IDataModel model = this.getModel();
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObject country = dataEntity.getDynamicObject("country");
            long chinaId = 1000001L;
            String societycreditcode = dataEntity.getString("societycreditcode");
            // For a country other than chinaId the credit code is blanked, so the service receives
            // an empty "creditno".
            if (null != country && chinaId != country.getLong("id")) {
                societycreditcode = "";
            }
            String name = model.getValue("name").toString();//联系人
            String number = dataEntity.getString("email");
            String phone = dataEntity.getString("phone");
            HashMap<String, String> param = new HashMap<>(4);
            param.put("email",dataEntity.getString("email"));
            String newPhone = "";
            // Builds the account number: it starts as the email and is replaced by the normalized
            // phone whenever a phone is present. Example: "+86-13900000000" becomes "13900000000";
            // "+4477000000" becomes "4477000000".
            if (StringUtils.isNotEmpty(phone)) {
                if (phone.contains("+86")) {
                    newPhone = StringUtils.replace(phone, "+86-", "");
                } else {
                    newPhone = StringUtils.replace(phone, "+", "");
                }
                number = newPhone;//优先提交手机号码
            }
            //提交数据
            param.put("phone",phone);
            param.put("newphone",newPhone);
            param.put("name",name);
            param.put("number",number);
            // "version" is always sent as "2" and "idcard" only when enterprisestype is "7".
            param.put("version","2");
            param.put("enterprisestype",dataEntity.getString("enterprisestype"));
            param.put("enterprisespros",dataEntity.getString("enterprisespros"));
            if ("7".equals(dataEntity.getString("enterprisestype"))){
                param.put("idcard",dataEntity.getString("idcard"));
            }
            param.put("regsupplierid",dataEntity.getString("regsupplierid"));
            if (null != dataEntity.getDynamicObject("country")) {
                param.put("country",dataEntity.getString("country.id"));
            }

            param.put("enterprise",dataEntity.getString("enterprisesname"));
            param.put("creditno",societycreditcode);
            param.put("dunsnumber",dataEntity.getString("dunsnumber"));
            // Only a result whose "succed" flag is true leads to the write-back and hand-off; any
            // other value shows the service's "message".
            Map<String, Object> resultMap = new AdmRegistUserSubmitService().submit(param);
            if ((Boolean)resultMap.get("succed")){
                //准入注册资料回写供应商
                if(null != resultMap.get("id")){
                    Long id = Long.parseLong(String.valueOf(resultMap.get("id")));
                    DynamicObject supplier = BusinessDataServiceHelper.loadSingle(id,"adm_supplier");
                    if (supplier != null){
                        // Both name and simplename take the localized enterprise name, and linkman
                        // takes the contact name.
                        supplier.set("name",model.getDataEntity().getLocaleString("enterprisesname"));
                        supplier.set("simplename",model.getDataEntity().getLocaleString("enterprisesname"));
                        supplier.set("linkman",model.getDataEntity().getLocaleString("name"));
                        // Reuses the same generic property list as initData, so the fields copied
                        // in on open are the ones written back here.
                        List<String> accessRegisterCustomPros = getaccessRegisterAllPros();
                        for (String key : accessRegisterCustomPros){
                            // Copies only properties the supplier entity defines, and skips null
                            // form values so that existing supplier values are kept.
                            if (supplier.getDataEntityType().getProperties().containsKey(key)){
                                Object value = dataEntity.get(key);
                                if (value != null){
                                    supplier.set(key,value);
                                }
                            }
                        }
                        SaveServiceHelper.save(new DynamicObject[]{supplier});
                    }
                }

                //提交验证成功，回到进度查询界面
                QFilter qFilter = new QFilter("phone", "=",number);
                // Finds the registration record whose phone, newemail or newphone equals the
                // submitted account number, restricted to the entered enterprise name.
                qFilter.or("newemail", QCP.equals, number);
                qFilter.or("newphone",QCP.equals,number);
                qFilter.and(new QFilter("name",QCP.equals, dataEntity.getString("enterprisesname")));
                DynamicObjectCollection query = QueryServiceHelper.query("adm_supplierreg", "id", qFilter.toArray());
                // If no registration record matches, the form stays open and nothing is returned
                // to the parent.
                if(!query.isEmpty()){
                    long id = query.get(0).getLong("id");
                    BaseShowParameter bsp = new BaseShowParameter();
                    HashMap<String, Object> customParams = new HashMap<>(4);
                    // The account number is passed as "email" when it is an email address and as
                    // "phone" otherwise, besides the generic "number" key.
                    if (StringUtils.isEmail(number)){
                        customParams.put("email",number);
                    }else {
                        customParams.put("phone",number);
                    }
                    customParams.put("name",name);
                    customParams.put("number",number);
                    // "isfinish" and "SOURCE" are passed through custom parameters to the
                    // adm_supplierreg form opened in edit mode on the found id.
                    customParams.put("isfinish",true);
                    customParams.put("id",id);
                    customParams.put("SOURCE", "WF");
                    bsp.setFormId("adm_supplierreg");
                    bsp.setPkId(id);
                    bsp.setBillStatus(BillOperationStatus.EDIT);
                    bsp.getCustomParams().putAll(customParams);
                    bsp.getOpenStyle().setShowType(ShowType.InContainer);
                    bsp.getOpenStyle().setTargetKey("content");
                    // The parameter is handed to the parent view, to open in its "content"
                    // container, before this form closes.
                    this.getView().returnDataToParent(bsp);
                    this.getView().close();
                }
            }else{
                // Shows the service's own "message" text as the failure detail.
                this.getView().showMessage(ResManager.loadKDString("注册资料提交失败，请查看详情：", "AdmRegisterPlugin_25", "scm-adm-formplugin"),
                        resultMap.get("message").toString(), MessageTypes.Default);
            }
        }
    }

    /**
     * 验证输入内容
     * @param operateKey 点击的按钮
     */
    private boolean validate(String operateKey) {
        // Collects every problem into strBuilder and returns false if any check fails; for
        // "getmsg" it can return true early once an existing account id is found.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        String phone = dataEntity.getString("phone");//移动手机
        String email = dataEntity.getString("email");//联系邮箱
        StringBuilder strBuilder = new StringBuilder();
        boolean isSucced = true;
        // The phone is normalized the same way as in afterDoOperation before format checking, and
        // the normalized value is also used as the account number below.
        if (StringUtils.isNotEmpty(phone)){
            if (phone.contains("+86")) {
                phone = StringUtils.replace(phone, "+86-", "");
            } else {
                phone = StringUtils.replace(phone, "+", "");
            }
            Map<String, Object> resMap = AdmRegCommonUtils.isPhone(phone);
            if (!Boolean.parseBoolean(String.valueOf(resMap.get("succed")))){
                isSucced = false;
                strBuilder.append(ResManager.loadKDString("手机号码格式不正确。", "AdmRegisterPlugin_38", "scm-adm-formplugin")).append('\n');
            }
        }
        // Empty phone or email skips its format check, so a form with neither passes this stage.
        if (StringUtils.isNotEmpty(email)) {
            if (!StringUtils.isEmail(email)) {
                isSucced = false;
                strBuilder.append(ResManager.loadKDString("邮箱格式不正确。", "AdmRegisterPlugin_39", "scm-adm-formplugin")).append('\n');
            }
        }
        //账号是否重复
        AdmRegistValid admRegistValid = new AdmRegistValid();
        Object verifytype = dataEntity.get("verifytype");//验证方式 1：手机
        // The account number defaults to the email; verifytype "1" with a non-empty phone switches
        // it to the phone.
        String number = email;
        if ("1".equals(verifytype) && StringUtils.isNotEmpty(phone)) {
            number = phone;
        }
        // The account duplicate check runs only when format checks passed, a number exists and the
        // form was not prefilled from a supplier (regsupplierid empty).
        if (isSucced && StringUtils.isNotEmpty(number) && ObjectUtils.isEmpty(this.getModel().getValue("regsupplierid"))) {//验证账号
            Map<String, Object> resMap = admRegistValid.validPhoneAneEmail(dataEntity,strBuilder);//strBuilder 详细描述
            // Any returned "id" ends validation with false here, unless it is non-zero and the
            // caller is "getmsg", which then proceeds.
            if (null != resMap.get("id")) {
                Object id = resMap.get("id");
                if (Long.parseLong(String.valueOf(id)) != 0L) {
                    // For submit, a non-zero id that matches an adm_supplier row stores that id in
                    // the page cache and asks the user whether to return to the earlier
                    // registration; the submit itself is still cancelled.
                    if ("getmsg".equals(operateKey)) {
                        return true;
                    } else {
                        QFilter qFilter = new QFilter("id",QCP.equals,Long.parseLong(String.valueOf(id)));
                        DynamicObjectCollection admSupplier = QueryServiceHelper.query("adm_supplier", "name",qFilter.toArray());
                        if(admSupplier.size()>0){
                            this.getPageCache().put("regid",String.valueOf(id));
                            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("submit", this);
                            String confirmTip = ResManager.loadKDString("当前账号存在未完成的注册申请（企业名称：{0}），将回到上一次的资料填写界面，是否继续？", "AdmAccessRegisterEditPlugin_0", "scm-adm-formplugin", admSupplier.get(0).getString("name"));
                            this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                        }
                    }
                }
                return false;
            } else {
                // Without an "id", an "ignore" key forces success, and an "issuccess" key, checked
                // after it, decides the final result.
                if (null != resMap.get("ignore")) {
                    isSucced = true;
                }
                if (null != resMap.get("issuccess")) {
                    isSucced = Boolean.parseBoolean(String.valueOf(resMap.get("issuccess")));
                }
            }
        }
        // Collected messages are shown only on failure; otherwise the enterprise duplicate check
        // runs.
        if (!isSucced && strBuilder.toString().length() > 0) {
            this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：", "AdmRegisterPlugin_22", "scm-adm-formplugin"),
                    strBuilder.toString(), MessageTypes.Permission);
        } else {
            //验证企业信息是否重复
            if ((StringUtils.isNotEmpty(email) || StringUtils.isNotEmpty(phone)) && ObjectUtils.isEmpty(this.getModel().getValue("regsupplierid"))) {
                long chinaId = 1000001L;
                String societycreditcode = dataEntity.getString("societycreditcode");
                DynamicObject country = dataEntity.getDynamicObject("country");
                HashMap<String, String> paramMap = new HashMap<>(16);
                // For a country other than chinaId, the DUNS number is sent in place of the credit
                // code and "country" is flagged "false".
                if (null != country && chinaId != country.getLong("id")) {
                    societycreditcode = dataEntity.getString("dunsnumber");
                    paramMap.put("country","false");
                }
                paramMap.put("enterprise",dataEntity.getString("enterprisesname"));
                paramMap.put("creditno",societycreditcode);
                paramMap.put("number",number);
                paramMap.put("idcard",dataEntity.getString("idcard"));
                paramMap.put("type",dataEntity.getString("enterprisestype"));

                // Clears earlier messages so the dialog shows only what validEnterpriseInfos
                // reports.
                strBuilder.setLength(0);
                Boolean isValidate = admRegistValid.validEnterpriseInfos(true, paramMap, strBuilder,number);
                if (!isValidate){
                    this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：", "AdmRegisterPlugin_22", "scm-adm-formplugin"),
                            strBuilder.toString(), MessageTypes.Permission);
                    isSucced = false;
                }
            }
        }
        // Reaches here true only if every check that ran passed, or if "ignore" or "issuccess"
        // overrode the account check.
        return isSucced;
    }


    /**
     * Handles the answer to the unfinished-registration prompt raised in validate; only "submit"
     * callbacks are acted on.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("submit".equals(callBackId)) {
            // Only a Yes result acts; any other answer leaves the form open and the "regid" cache
            // entry in place.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                // Reads the registration id that validate stored just before showing the prompt;
                // the parse assumes that entry exists.
                String regid = this.getPageCache().get("regid");
                BaseShowParameter bsp = new BaseShowParameter();
                bsp.setPkId(Long.parseLong(regid));
                bsp.setBillStatus(BillOperationStatus.EDIT);
                bsp.getOpenStyle().setShowType(ShowType.InContainer);
                // Opens the registration status layout on that id in edit mode inside the parent's
                // container, marked with "isfinish".
                bsp.setFormId("adm_registerstatus_layout");
                bsp.getCustomParams().put("isfinish", true);
                this.getView().returnDataToParent(bsp);
                // The parent's "currentNode" cache entry is removed only when a parent view
                // exists.
                if (null != this.getView().getParentView()) {
                    this.getView().getParentView().getPageCache().remove("currentNode");//离开当前界面删除上一次点击的key标签
                }
                this.getView().close();

            }
        }
    }
}
