/*
 * Drives the supplier self-registration form. It checks the company name, credit code, contact
 * name and account (phone or email). It also checks blacklists and optional business-registry
 * lookups, and limits verification-code requests with a counter kept per tenant and account.
 * Clicking getmsg runs beforeClick, which validates without the code check, counts the request and
 * opens a captcha dialog; when that dialog closes, closedCallBack counts again and requests the
 * code. Submitting runs beforeDoOperation and then validateInfo with the code check, which may ask
 * for confirmation first, then submitAndLogin and submit. Those send the data to the registration
 * service, update the matching supplier and open the new registration bill.
 */
package kd.scm.adm.formplugin;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.adm.common.AdmCommonUtils;
import kd.scm.adm.service.opp.AdmRegistUserSubmitService;
import kd.scm.adm.service.valid.AdmRegistValid;
import kd.scm.common.cloudkingdee.CloudDataUtils;
import kd.scm.common.cloudkingdee.CompanyInfo;
import kd.scm.common.skyeye.QiChaChaApiUtil;
import kd.scm.common.skyeye.config.QiChaChaConfig;
import kd.scm.common.skyeye.config.SkyEyeConfig;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SupplierLifeCycleManagerUtil;

public class AdmRegisterPlugin extends AbstractFormPlugin {

    /**
     * Verification codes keyed by account number: validateInfo reads the stored code for the
     * number and compares it with the entered validate field, and the same cache is handed to
     * getMsgValid and getMsg.
     */
    protected IAppCache verifyCodeExpire = AppCache.get("verifyCodeExpire");

    private static Log log = LogFactory.getLog("AdmRegisterPlugin");

    /**
     * When the form's custom parameters contain this key, initialize redirects to adm_register
     * instead of setting up this form.
     */
    public static final String JUMP_SIGN = "sign";
    public AdmRegistValid admRegistValid = new AdmRegistValid();
    public AdmRegistUserSubmitService admRegistUserSubmitService = new AdmRegistUserSubmitService();
    /**
     * Request counter per tenant id plus account number, stored as a numeric string with a timeout
     * argument of 180; isRegisterPhoneBusy and closedCallBack both increment it, and a value that
     * would pass 6 blocks further requests.
     */
    private static IAppCache cache = AppCache.get("SCM_ADM_LOGIN_DATA");

    @Override
    public void initialize() {
        // Only the presence of the key matters; its value is ignored.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        if (customParams.containsKey(JUMP_SIGN)) {
            //开启门户
            OpenFormUtil.openDynamicPage(this.getView(), "adm_register", ShowType.InCurrentForm, null, null);
        } else {
            // In the redirect branch neither super.initialize nor the progress-bar listener runs.
            super.initialize();
            //初始化进度条
            AdmCommonUtils.addOnProgressListener(this, "progressbarap", "getmsg", "htmlap");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Hides the name and code check marks, error texts, html panel and progress bar until they
        // are needed.
        setStatusVisible(true);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        Object agree = customParams.get("agree");
        // Only the exact string "true" pre-ticks the agreement box and locks it, so the user
        // cannot untick an agreement already accepted elsewhere.
        if (Objects.nonNull(agree) && "true".equals(agree.toString())) {
            this.getView().getModel().setValue("isagreed", agree);
            this.getView().setEnable(Boolean.FALSE, "isagreed");
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        /* 登录页面image控件设置logo
         */
        setLogo();
    }

    /**
     *  登录页面image控件设置logo
     */
    private void setLogo (){
        try {
            // The tenant login settings come back as a JSON string; when it is empty the default
            // logo stays and no message is shown.
            String tenant_login_config_values = LoginMCServiceUtil.getMcData("_tenant_login_config_values_");
            if(!StringUtils.isNotEmpty(tenant_login_config_values))
            {
                return;
            }
            // The lefttoplogoimg entry is a stored file path: it is resolved to a real path by the
            // image file service and then to a full URL before being set on imageap.
            HashMap<String, String> resultMap = SerializationUtils.fromJsonString(tenant_login_config_values, HashMap.class);
            if (resultMap != null) {
                FileService imageFileService = FileServiceFactory.getImageFileService();
                String realPath = imageFileService.getRealPath(resultMap.get("lefttoplogoimg"));
                if (StringUtils.isNotBlank(realPath)) {
                    realPath = UrlService.getImageFullUrl(realPath);
                    Image imageap = this.getControl("imageap");
                    if (imageap != null) {
                        imageap.setUrl(realPath);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while loading the logo only shows a tip and logs; the form stays usable.
            getView().showTipNotification(ResManager.loadKDString("调用租户管理中心失败，无有效数据。", "AdmRegisterPlugin_31", "scm-adm-formplugin", new Object[0]));
            log.error("调用租户管理中心失败，无有效数据" + e.getMessage());
        }
    }

    /**
     * 设置图标是否隐藏
     * @param isInit
     */
    private void setStatusVisible(boolean isInit) {
        // Only the initial call with true changes anything; false leaves visibility untouched.
        if (isInit) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"namefail"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"namesuccess"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"nofail"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"nosuccess"});

            this.getView().setVisible(Boolean.FALSE, new String[]{"htmlap"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"progressbarap"});
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The agreement control is handled in click, while the getmsg button's click listener
        // routes its checks through beforeClick.
        this.addClickListeners(new String[]{"agreement"});
        //发送短信按钮
        Button getMsg = this.getView().getControl("getmsg");
        getMsg.addClickListener(this);
        //进度条监听事件
        AdmCommonUtils.addOnProgressListener(this, "progressbarap", "getmsg", "htmlap");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Two independent branches follow, one for the company name and one for the credit code,
        // each ending by showing either the check marks or the error texts.
        String fieldKey = e.getProperty().getName();
        ChangeData[] changedData = e.getChangeSet();
        if (StringUtils.equals("enterprise", fieldKey)) {
            // The displayed declaration record's cfmstatus decides whether the credit code is
            // looked up and verified automatically; only "B" enables this.
            DynamicObject obj = QueryServiceHelper.queryOne("srm_declarationref", "cfmstatus", new QFilter[]{
                    new QFilter("isdisplay", "=", "1")});
            String cfmstatus = "";
            if (Objects.nonNull(obj)) {
                cfmstatus = obj.getString("cfmstatus");
            }
            // enterprise is a multilingual field, so the change values are locale collections and
            // the first row's text is compared; an empty collection counts as "".
            LocaleDynamicObjectCollection newLocalDyo = (LocaleDynamicObjectCollection) changedData[0].getNewValue();
            LocaleDynamicObjectCollection oldLocalDyo = (LocaleDynamicObjectCollection) changedData[0].getOldValue();
            String newValue = newLocalDyo.size() > 0 ? newLocalDyo.get(0).getString("enterprise") : "";
            String oldValue = oldLocalDyo.size() > 0 ? oldLocalDyo.get(0).getString("enterprise") : "";
            String creditNo = (String) this.getModel().getValue("creditno");

            // Clearing the company name while a credit code exists also clears the code and hides
            // every status icon, so no stale result stays visible.
            if (StringUtils.isBlank(newValue) && StringUtils.isNotBlank(creditNo)) {
                getModel().setValue("creditno", null);
                //错误文字隐藏
                this.getView().setVisible(Boolean.FALSE, new String[]{"namefail"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"nofail"});
                //正确对勾图片隐藏
                this.getView().setVisible(Boolean.FALSE, new String[]{"namesuccess"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"nosuccess"});
                return;
            }
            if (StringUtils.equals(newValue, oldValue)) {
                return;
            }
            //cfmstatus不为B时跳过
            if(!"B".equals(cfmstatus)){
                return;
            }
            // getCreditno asks the company-info service for the name's social credit code; the
            // field is only overwritten when a code is found.
            String creditno = getCreditno(newValue);
            if (creditno != null) {
                this.getModel().setValue("creditno", creditno);
            }
            // The check and the verification below use the code the lookup just put in the field.
            creditNo = (String) this.getModel().getValue("creditno");
            if (!StringUtils.isNotBlank(creditNo)) {
                return;
            }
            // Verification runs only when a SkyEye configuration record exists; without one the
            // icons keep their current state.
            DynamicObject skyEyeDyo = SkyEyeConfig.getSkyEyeConfig();
            if(null != skyEyeDyo) {
                if (QiChaChaApiUtil.verifySupplier(newValue, creditNo)) {
                    //错误文字隐藏
                    this.getView().setVisible(Boolean.FALSE, new String[]{"namefail"});
                    this.getView().setVisible(Boolean.FALSE, new String[]{"nofail"});
                    //正确对勾图片显示
                    this.getView().setVisible(Boolean.TRUE, new String[]{"namesuccess"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"nosuccess"});
                } else {
                    //正确对勾图片隐藏
                    this.getView().setVisible(Boolean.FALSE, new String[]{"namesuccess"});
                    this.getView().setVisible(Boolean.FALSE, new String[]{"nosuccess"});
                    //错误文字显示
                    this.getView().setVisible(Boolean.TRUE, new String[]{"namefail"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"nofail"});
                }
            }
        } // end of "enterprise"==fieldKey

        if (StringUtils.equals("creditno", fieldKey)) {
            // Blank old or new values are normalised to "" so that the equality check below treats
            // null and empty alike.
            String newValue = StringUtils.isNotBlank(changedData[0].getNewValue()) ? String.valueOf(changedData[0].getNewValue()) : "";
            String oldValue = StringUtils.isNotBlank(changedData[0].getOldValue()) ? String.valueOf(changedData[0].getOldValue()) : "";
            String companyName = this.getModel().getValue("enterprise").toString();

            // A cleared credit code with a company name present hides all four icons instead of
            // showing a failure.
            if (StringUtils.isBlank(newValue) && StringUtils.isNotBlank(companyName)) {
                //正确对勾图片隐藏
                this.getView().setVisible(Boolean.FALSE, new String[]{"namesuccess"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"nosuccess"});
                //错误文字隐藏
                this.getView().setVisible(Boolean.FALSE, new String[]{"namefail"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"nofail"});
                return;
            }
            if (StringUtils.equals(newValue, oldValue)) {
                return;
            }
            if (StringUtils.isNotBlank(companyName)) {
                // In this branch the QiChaCha configuration gates the same verifySupplier call,
                // with the current company name and the new code.
                DynamicObject qiChaChaDyo = QiChaChaConfig.getQiChaChaConfig();
                if(null != qiChaChaDyo) {
                    if (QiChaChaApiUtil.verifySupplier(companyName, newValue)) {
                        //错误文字隐藏
                        this.getView().setVisible(Boolean.FALSE, new String[]{"namefail"});
                        this.getView().setVisible(Boolean.FALSE, new String[]{"nofail"});
                        //正确对勾图片显示
                        this.getView().setVisible(Boolean.TRUE, new String[]{"namesuccess"});
                        this.getView().setVisible(Boolean.TRUE, new String[]{"nosuccess"});
                    } else {
                        //正确对勾图片隐藏
                        this.getView().setVisible(Boolean.FALSE, new String[]{"namesuccess"});
                        this.getView().setVisible(Boolean.FALSE, new String[]{"nosuccess"});
                        //错误文字显示
                        this.getView().setVisible(Boolean.TRUE, new String[]{"namefail"});
                        this.getView().setVisible(Boolean.TRUE, new String[]{"nofail"});
                    }
                }
            }
        }//end of "creditno"==fieldKey
    }//end of propertyChanged

    /**
     * Returns null when the service knows no company of that name, so callers must treat null as
     * "unknown" rather than "no code".
     */
    private String getCreditno(String companyName) {
        String creditno = null;
        CompanyInfo companyInfo = CloudDataUtils.getCompanyInfo(companyName);
        if (companyInfo != null) {
            creditno = companyInfo.getSocialCreditCode();
        }

        return creditno;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals("getmsg", source.getKey())) {
            StringBuilder sb = new StringBuilder();
            // false skips the verification-code and agreement checks, since no code has been sent
            // yet.
            boolean isSucced = validateInfo(sb, false);
            if (!isSucced) {
                this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：", "AdmRegisterPlugin_22", "scm-adm-formplugin", new Object[0]), sb.toString(), MessageTypes.Permission);
                return;
            }

            String number = this.getModel().getValue("number").toString();

            // This call also counts the request, so every click past validation uses up one step
            // of the limit.
            if (isRegisterPhoneBusy(number)) {
                this.getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。", "AdmRegisterPlugin_32", "scm-adm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }


            Map<String, Object> resMap = null;
            // isPhone runs only when the number is neither an email nor a phone accepted by
            // StringUtils, and resMap is assigned inside the condition; if that international
            // check fails its message is shown, otherwise the code flow continues.
            if (!StringUtils.isEmail(number) && !StringUtils.isPhoneNumberValid(number)
                    && !(Boolean)(resMap = isPhone()).get("succed")) {
                this.getView().showTipNotification(resMap.get("message").toString());
            } else {
                // getMsgValid may refuse, for example while an earlier code is still valid, in
                // which case its message is shown and the click is cancelled.
                Map<String, Object> resultMap = AdmCommonUtils.getMsgValid(number, verifyCodeExpire);
                if (!(Boolean) resultMap.get("success")) {
                    this.getView().showMessage(resultMap.get("msg").toString());
                    evt.setCancel(true);
                    return;
                }

                String formId = "adm_getverifycodeimg";
                // The captcha dialog reports back through closedCallBack with action id
                // verifycode.
                OpenFormUtil.openDynamicPage(this.getView(),formId,ShowType.Modal,null,
                        new CloseCallBack(this,"verifycode"));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("verifycode".equals(closedCallBackEvent.getActionId())) {
            String number = this.getModel().getValue("number").toString();
            // Same tenant-plus-number key as isRegisterPhoneBusy, so both methods share one
            // counter.
            String tenantId = RequestContext.get().getTenantId();
            String key = tenantId + number;
            String value = cache.get(key, String.class);

            // A missing value means the counter expired after the click, and then no code is
            // requested at all.
            if (StringUtils.isNotBlank(value)) {
                int time = Integer.parseInt(value);
                // The counter is raised whether or not the captcha was passed; example: click
                // stores 1, close makes 2, the second cycle gives 3 and 4, the third 5 and 6, and
                // the fourth click finds 6, gets 7 > 6 and is refused.
                if (++time > 6) {
                    this.getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。", "AdmRegisterPlugin_32", "scm-adm-formplugin", new Object[0]));
                    return;
                } else {
                    cache.put(key, "" + time, 180);
                }
            } else {
                return;
            }

            Object returnData = closedCallBackEvent.getReturnData();
            // Only a dialog that returned data, meaning the captcha was passed, leads to a code
            // being requested.
            if (Objects.nonNull(returnData)) {
                AdmCommonUtils.getMsg(this, verifyCodeExpire, ResManager.loadKDString("注册", "AdmRegisterPlugin_33", "scm-adm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Absent key starts the counter at "1"; otherwise the stored value plus one is written back
     * with a fresh timeout, unless it would exceed 6, in which case true is returned and the
     * stored value stays as it is until it expires.
     */
    private boolean isRegisterPhoneBusy(String phone) {
        String tenantId = RequestContext.get().getTenantId();
        String key = tenantId + phone;
        String value = cache.get(key, String.class);
        if (StringUtils.isNotBlank(value)) {
            int time = Integer.parseInt(value);
            if (++time > 6) {
                return true;
            } else {
                cache.put(key, "" + time, 180);
            }
        } else {
            cache.put(key, "1", 180);
        }
        return false;
    }

    /**
     * Removes every space from the credit code and account before validation, then refreshes the
     * whole view so the user sees the cleaned values.
     */
    private void delSpace() {
        Object creditnoobj = this.getModel().getValue("creditno");
        if (creditnoobj != null && StringUtils.isNotBlank(creditnoobj.toString())) {
            this.getModel().setValue("creditno", creditnoobj.toString().replace(" ", ""));
        }

        Object numberobj = this.getModel().getValue("number");
        if (numberobj != null && StringUtils.isNotBlank(numberobj.toString())) {
            this.getModel().setValue("number", numberobj.toString().replace(" ", ""));
        }
        getView().updateView();
    }

    /**
     * Counts the hyphens, drops a leading "86-" country segment, then removes all but the last
     * remaining hyphen; example: "86-138-0013-8000" has 3, becomes "138-0013-8000" with 2, and one
     * pass gives "1380013-8000".
     */
    private void solPhoneValid() {
        String number = this.getModel().getValue("number").toString();
        if (StringUtils.isNotBlank(number)) {
            int charnum = 0;
            for (int i = 0; i < number.length(); i++) {
                if (number.charAt(i) == '-') {
                    charnum++;
                }
            }
            if (charnum != 0) {
                String[] split = number.split("-", 2);
                if (split[0].equals("86")) {
                    // Cutting three characters is only valid because split[0] being "86" means the
                    // value starts with "86-".
                    number = number.substring(3);
                    charnum--;
                }
            }
            // The loop runs charnum - 1 times, so with one hyphen or none nothing is removed.
            for (int i = 0; i < charnum - 1; i++) {
                int index = number.indexOf('-');
                number = number.substring(0, index) + number.substring(index + 1);
            }
            this.getModel().setValue("number", number);
            this.getView().updateView("number");
        }
    }

    /**
     * Returns a map with succed true, or false plus message when the normalised number fails the
     * international telephone check.
     */
    private Map<String, Object> isPhone() {
        Map<String, Object> resultMap = new HashMap<>();
        String number = this.getModel().getValue("number").toString();
        resultMap.put("succed", Boolean.TRUE);
        try {
            number = getFullPhoneFormat(number);
            List<String> phoneList = Collections.singletonList(number);
            validatePhone(phoneList);
        } catch (KDBizException e) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", e.getMessage());
        }
        return resultMap;
    }

    /**
     * Adds a plus sign so the number is in international form: "13800138000" becomes
     * "+86-13800138000", "44-2071234567" becomes "+44-2071234567", and values already starting
     * with "+" are left unchanged.
     */
    private String getFullPhoneFormat(String phone) {
        if (!phone.startsWith("+")) {
            if (phone.contains("-")) {
                phone = "+" + phone;
            } else {
                phone = "+86-" + phone;
            }
        }

        return phone;
    }

    /**
     * Throws on the first entry that cannot be parsed, using the parse error; a failed
     * verification throws only when its result carries a non-blank message, otherwise the number
     * is accepted.
     */
    private void validatePhone(List<String> phoneList) {
        List<TelephoneVerifyResult> resultList = I18nServiceHelper.batchVerifyTelephoneNumber(phoneList);
        StringBuilder msg = new StringBuilder();
        for (TelephoneVerifyResult item : resultList) {
            if (!item.isParseSuccess()) {
                throw new KDBizException(item.getParseErrorMsg());
            } else if (!item.isVerifySuccess()) {
                Map<String, String> result = item.getVerifyResult();
                String message = CollectionUtils.isEmpty(result) ? "" : result.get("message");
                if (StringUtils.isNotBlank(message)) {
                    msg.append(ResManager.loadResFormat(
                            ResManager.loadResFormat("账号：%1", "AdmRegisterPlugin_29", "scm-adm-formplugin",
                                    new Object[]{message}), "AdmRegisterPlugin_29", "scm-adm-formplugin", new Object[0]));
                    throw new KDBizException(msg.toString());
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the submit operation is handled; every other operation passes through unchanged.
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "submit":
                //验证姓名
                String name = this.getModel().getValue("name").toString();
                // The comparison is exact and case-sensitive, so only the literal "administrator"
                // is refused here.
                if (StringUtils.equals("administrator", name)) {
                    this.getView().showTipNotification(ResManager.loadKDString("不能注册用户名为“administrator”的用户。", "AdmRegisterPlugin_34", "scm-adm-formplugin", new Object[0]));
                    return;
                }
                //验证注册资料
                StringBuilder sb = new StringBuilder();
                // true also checks the entered verification code and the agreement box.
                boolean isSucced = validateInfo(sb, true);
                if (!isSucced) {
                    this.getView().showMessage(ResManager.loadKDString("注册资料不符合要求，请查看详情：", "AdmRegisterPlugin_22", "scm-adm-formplugin", new Object[0]), sb.toString(), MessageTypes.Permission);
                    return;
                }

                String enterprise = this.getModel().getValue("enterprise").toString();
                //校验用户输入的企业名称与信用代码的关系
                String creditno = this.getModel().getValue("creditno").toString();
                String realcreditno = getCreditno(enterprise);
                DynamicObject obj = QueryServiceHelper.queryOne("srm_declarationref", "cfmstatus", new QFilter[]{
                        new QFilter("isdisplay", "=", "1")});

                String cfmstatus = "";
                if (Objects.nonNull(obj)) {
                    cfmstatus = obj.getString("cfmstatus");
                }

                // The mismatch question is asked only when cfmstatus is "B" and the lookup found a
                // code; choosing Yes resumes in confirmCallBack under submitCallBackId.
                if("B".equals(cfmstatus) && StringUtils.isNotBlank(realcreditno)) {
                    if (!creditno.equals(realcreditno)) {
                        this.getView().showConfirm(ResManager.loadKDString("您输入的企业名称和信用代码信息不匹配，请确认是否提交注册资料给采购方审核？", "AdmRegisterPlugin_35", "scm-adm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("submitCallBackId"));
                        return;
                    }
                }
                // Reached when there is nothing to confirm: cfmstatus is not "B", no code was
                // found, or the codes match.
                submitAndLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 校验注册资料是否填写正确
     * @param sb 错误消息StringBuilde
     * @param codeValidate 是否进行短信验证码验证，提交时验证，客户端获取短息验证码页面不验证。
     * @return 是否通过校验
     */
    private boolean validateInfo(StringBuilder sb, boolean codeValidate) {
        IDataModel model = this.getModel();

        // 去除信用代码和账号中的空格
        delSpace();
        String enterprise = model.getValue("enterprise").toString();
        String creditno = model.getValue("creditno").toString();
        String name = model.getValue("name").toString();
        String number = null;
        // number stays null for a blank account, which later skips the code check.
        if (!model.getValue("number").toString().trim().isEmpty()) {
            number = model.getValue("number").toString();
            // 去掉前缀
            number = AdmCommonUtils.withoutCountryCode(number);
        }
        // 去掉多个"-"
        if (!StringUtils.isBlank(number) && !StringUtils.isEmail(number) && !StringUtils.isPhoneNumberValid(number) ) {
            solPhoneValid();
        }

        // Unboxed directly, so the agreement field is expected to always hold a Boolean.
        boolean isagreed = (boolean) model.getValue("isagreed");


        boolean isSucced = true;
        
        if (name == null || name.trim().equals("")) {
            sb.append(ResManager.loadKDString("请填写正确的姓名。", "AdmRegisterPlugin_12", "scm-adm-formplugin", new Object[0]));
            sb.append("\n");
            isSucced = false;
        }
        boolean supplierlifecycle = SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager();                    // 供应商生命周期
        // A pending aptitude bill for this name and code changes which validator versions run
        // below.
        boolean hasUncompletedSrmAptitudeBill = SupplierLifeCycleManagerUtil.hasUncompletedSrmAptitudeBill(enterprise,creditno);// 未完成的准供应商单
        log.info("供应商门户注册参数@supplierlifecycle：" + supplierlifecycle + "@hasUncompletedSrmAptitudeBill" + hasUncompletedSrmAptitudeBill);
        boolean validEnterprise = true;
        boolean validCreditno = true;
        boolean validAccount = true;
        boolean validSkyeye = true;

        //黑名单校验
        boolean isBlackEnterpirse = false;   //是否黑名单企业名称
        boolean isBlackCreditno = false;     //是否黑名单信用代码
        // Blacklist lookups by name alone and by code alone, both with id 0; the combination
        // decides which single message is added.
        if(StringUtils.isNotBlank(enterprise) && SrmCommonUtil.isBlackEnterpirse(0L,null,enterprise)) {
            isBlackEnterpirse = true;
        }
        if(StringUtils.isNotBlank(creditno) && SrmCommonUtil.isBlackEnterpirse(0L,creditno,null)) {
            isBlackCreditno = true;
        }

        // When blacklisted, the name and code validators are skipped and their flags stay true,
        // but isSucced is already false, so the result is still false.
        if(isBlackEnterpirse && isBlackCreditno) {
            isSucced = false;
            sb.append(ResManager.loadResFormat("企业名称（%1）、信用代码（%2）状态异常，请联系采购方。",
                    "AdmRegisterPlugin_13", "scm-adm-formplugin",
                    new Object[]{enterprise, creditno}));
        } else if(isBlackEnterpirse) {
            isSucced = false;
            sb.append(ResManager.loadResFormat("企业名称（%1）状态异常，请联系采购方。", "AdmRegisterPlugin_4", 
            		"scm-adm-formplugin",
                    new Object[]{enterprise}));
        } else if(isBlackCreditno) {
            isSucced = false;
            sb.append(ResManager.loadResFormat("信用代码（%1）状态异常，请联系采购方。", "AdmRegisterPlugin_8", 
            		"scm-adm-formplugin",
                    new Object[]{creditno}));
        } else {



            //供应商生命周期开启并且没有未完成的准供应商单据
            if(supplierlifecycle && !hasUncompletedSrmAptitudeBill) {
                validEnterprise = admRegistValid.validEnterprise(enterprise,creditno,sb,number,isSucced);
                validCreditno = admRegistValid.validCreditno(enterprise,creditno,sb,isSucced);
            } else {
                validEnterprise = admRegistValid.validEnterprise(enterprise, sb, number, isSucced);
                validCreditno = admRegistValid.validCreditno(creditno, sb, isSucced);
            }
        }


        // The account and SkyEye checks run even after a blacklist hit, so sb collects every
        // message at once.
        validAccount = admRegistValid.validNumber(number, sb, isSucced);
        validSkyeye = admRegistValid.validSkyEye(enterprise, creditno, sb, isSucced);


        //企业名称、信用代码、账号及工商信息校验通过再校验其它的
        if (validEnterprise && validCreditno && validAccount && validSkyeye) {
            // 验证 验证码是否合法
            if (codeValidate && Objects.nonNull(number)) {
                String validate = this.getModel().getValue("validate").toString();
                // A non-blank info string is an error text, for example for a wrong or expired
                // code, and is appended to the messages.
                String info = AdmCommonUtils.validateVerycode(verifyCodeExpire.get(number, String.class), validate);
                if (StringUtils.isNotBlank(info)) {
                    isSucced = false;
                    sb.append(info);
                }
                // 是否同意注册协议
                if (!isagreed) {
                    sb.append(ResManager.loadKDString("已阅读并同意协议必须勾选。\n", "AdmRegisterPlugin_36", "scm-adm-formplugin", new Object[0]));
                    isSucced = false;
                }
            }

            return isSucced;
        } else {
           return false;
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer to the mismatch question submits; any other answer leaves the form
        // open.
        if ("submitCallBackId".equals(callBackId) && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            submitAndLogin();
        }
        // A "confirm" callback just closes this form.
        if ("confirm".equals(callBackId)) {
            this.getView().close();
        }

    }

    private void submitAndLogin() {
        // Read before submitting so that the new registration can be found by the same phone value
        // afterwards.
        Object number = this.getModel().getValue("number");
        Map<String, Object> resultMap = submit();
        if ((Boolean) resultMap.get("succed")) {
            // 跳转页面并开启流程;
            DynamicObjectCollection query = QueryServiceHelper.query("adm_supplierreg", "id", new QFilter[]{new QFilter("phone", "=", number)});
            if (!query.isEmpty()) {
                // Opens the first match as an editable bill in a new browser page; the two
                // parameters mark it as the registration workflow form.
                long id = query.get(0).getLong("id");
                Map<String, Object> map = new HashMap<String, Object>(16);
                BaseShowParameter bsp = new BaseShowParameter();
                bsp.setFormId("adm_supplierreg");
                bsp.setPkId(id);
                //传递参数表示供应商注册场景下流程表单
                map.put("registerstatusform", "1");
                map.put("SOURCE", "WF");
                bsp.setCustomParams(map);
                bsp.setBillStatus(BillOperationStatus.EDIT);
                bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                this.getView().showForm(bsp);
            }
            // The registration form closes after a successful submit even when no registration
            // bill was found.
            this.getView().close();
        } else {
            this.getView().showMessage(ResManager.loadKDString("注册资料提交失败，请查看详情：", "AdmRegisterPlugin_25", "scm-adm-formplugin", new Object[0]), (resultMap.get("message")).toString(), MessageTypes.Default);
        }
    }

    /**
     * Builds the submission from the form fields, storing the account as newemail or newphone
     * depending on whether it is an email.
     */
    private Map<String, Object> submit() {
        IDataModel model = this.getModel();
        String enterprise = model.getValue("enterprise").toString();
        String creditno = model.getValue("creditno").toString();
        String name = model.getValue("name").toString();
        String number = model.getValue("number").toString();
        HashMap<String, String> param = new HashMap<>(4);
        param.put("number", number);
        if (StringUtils.isEmail(number)) {
            param.put("newemail", number);
        } else {
            param.put("newphone", number);
        }
        param.put("number", number);
        param.put("enterprise", enterprise);
        param.put("creditno", creditno);
        param.put("name", name);

        // On failure the service's map, holding succed and message, is returned unchanged for
        // submitAndLogin to show.
        Map<String, Object> resultMap = admRegistUserSubmitService.submit(param);
        if (resultMap == null || !Boolean.TRUE.equals(resultMap.get("succed"))) {
            return resultMap;
        }

        // After a successful submit, an existing supplier with the same credit code gets its name,
        // short name and contact replaced by the multilingual values from this form and is saved.
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle("adm_supplier", "name,linkman,simplename",
                new QFilter[]{
                        new QFilter("societycreditcode", "=", creditno)
                });

        if (supplier != null) {
            supplier.set("name", model.getDataEntity().getLocaleString("enterprise"));
            supplier.set("simplename", model.getDataEntity().getLocaleString("enterprise"));
            supplier.set("linkman", model.getDataEntity().getLocaleString("name"));
            SaveServiceHelper.save(new DynamicObject[]{supplier});
        }

        return resultMap;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "agreement":
                // Only help records of business type 2, status 1 and bill status C count as
                // published registration agreements.
                QFilter qFilter = new QFilter("biztype","=","2");
                qFilter.and(new QFilter("status", "=","1"));
                qFilter.and(new QFilter("billstatus","=","C"));
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("srm_srmhelp", "id,necessaryreg", new QFilter[]{qFilter});
                if (!CollectionUtils.isEmpty(dynamicObjects)) {
                    StringBuilder noticeIds = new StringBuilder(32);
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        // The ids are joined with commas, leaving a trailing comma, and passed as
                        // noticeId to the srm_srmreg_query page.
                        noticeIds.append(dynamicObject.get("id").toString()).append(",");
                    }
                    if (noticeIds.length() > 0) {
                        Map<String, Object> paramMap = new HashMap<>(2);
                        paramMap.put("noticeId", noticeIds);
                        OpenFormUtil.openBillPage(this.getView(), "srm_srmreg_query", null, BillOperationStatus.VIEW, ShowType.NewWindow,paramMap,null);
                    }
                } else {
                    // Shown when no published agreement exists, so the user knows to contact the
                    // buyer instead of seeing an empty page.
                    this.getView().showTipNotification(ResManager.loadKDString("注册协议未发布，请与采购方联系。", "AdmRegisterPlugin_26", "scm-adm-formplugin",
                            new Object[0]));
                }
                break;
            default:
                break;
        }
    }
}
