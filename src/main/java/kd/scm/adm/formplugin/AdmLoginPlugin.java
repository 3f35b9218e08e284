/*
 * Drives a supplier login page that sends SMS or email verification codes and routes a validated
 * account to the right next page. After data binding it hides the HTML and progress-bar controls
 * and loads the tenant's top-left logo. Clicking "getmsg" validates the account, applies a
 * per-tenant, per-account request counter in a shared cache and opens a modal picture-code form;
 * when that form closes, the counter is checked again and the code is sent. The "login" operation
 * reruns validation with the code check. A platform user is offered the standard login page, and
 * an audited supplier user with registration data is sent to its registration-status record.
 */
package kd.scm.adm.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneValidator;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.adm.common.AdmCommonUtils;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.OpenFormUtil;

/**
 * 登录页
 */
public class AdmLoginPlugin extends AbstractFormPlugin { // NOSONAR
    private final Log log = LogFactory.getLog(this.getClass());
    // 验证码缓存
    protected IAppCache verifyCodeExpire = AppCache.get("loginVerifyCodeExpire");

    /**
     * Static, so it is shared by every page instance; it maps tenant id plus account to a request
     * count stored as a string, written with a lifetime of 180 (the three minutes named below).
     */
    private static IAppCache cache = AppCache.get("SCM_ADM_LOGIN_DATA");

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both controls start hidden; the progress listener registered in registerListener is
        // wired to these same keys.
        this.getView().setVisible(Boolean.FALSE, "htmlap");
        this.getView().setVisible(Boolean.FALSE, "progressbarap");
        setLogo();
    }

    /**
     * The logo comes from the tenant login configuration JSON under "lefttoplogoimg", which is
     * resolved to a stored file path and then to a full image URL. Any failure, including a parse
     * error, only shows a tip and logs, so the page still opens.
     */
    private void setLogo() {
        try {
            String value = LoginMCServiceUtil.getMcData("_tenant_login_config_values_");
            // No configuration means the default image is kept.
            if (!StringUtils.isNotEmpty(value)) {
                return;
            }
            HashMap<String,String> resultMap = SerializationUtils.fromJsonString(value, HashMap.class);
            if (resultMap != null) {
                FileService imageFileService = FileServiceFactory.getImageFileService();
                String lefttop = resultMap.get("lefttoplogoimg");
                String realPath = imageFileService.getRealPath(lefttop);
                // A blank resolved path leaves the image unchanged.
                if (StringUtils.isNotBlank(realPath)){
                    realPath = UrlService.getImageFullUrl(realPath);
                    Image imageap = this.getControl("imageap");
                    // 设置logo
                    if (imageap != null) {
                        imageap.setUrl(realPath);
                    }
                }
            }
        } catch (Exception e) {
            this.getView().showTipNotification(ResManager.loadKDString("调用租户管理中心失败，无有效数据。", "AdmLoginPlugin_16", "scm-adm-formplugin", new Object[0]));
            log.error("调用租户管理中心失败，无有效数据" + e.getMessage());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册按钮的单击事件
        Button getMsg = this.getView().getControl("getmsg");
        // Without this listener beforeClick would not be raised for the get-code button.
        getMsg.addClickListener(this);
        AdmCommonUtils.addOnProgressListener(this, "progressbarap", "getmsg", "htmlap");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals("getmsg", source.getKey())) { // 获取短信验证码
            // Passing false skips the verification-code comparison, which the user cannot have
            // yet. It also returns false when the account already belongs to a platform user, so
            // no code is requested in that case.
            if (validateInfo(false)) { // 获取验证码时不校验验证码
                String verifycodeaccept = this.getView().getPageCache().get("verifycodeaccept");
                // 获取输入的联系人手机或者邮箱
                String number = this.getModel().getValue("number").toString();
                // The "verifycodeaccept" page-cache entry selects the path: when it is blank the
                // request counter is checked here, and otherwise AdmCommonUtils.getMsgValid checks
                // the account against the code cache instead.
                if (StringUtils.isBlank(verifycodeaccept)) {
                    // 防止手机验证码发送次数过多，一个手机3分钟内获取短信验证码不能超过6次
                    boolean isBusy = isRegisterPhoneBusy(number);
                    if (isBusy) { // 请求验证码太过于繁忙
                        this.getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。", "AdmLoginPlugin_17", "scm-adm-formplugin", new Object[0]));
                        evt.setCancel(true);
                        return;
                    }
                    String formId = "adm_getverifycodeimg";
                    // Both paths open the same modal picture-code form, and its result arrives in
                    // closedCallBack under the "verifycode" action id.
                    OpenFormUtil.openDynamicPage(this.getView(), formId, ShowType.Modal, null, new CloseCallBack(this, "verifycode"));
                    return;
                } else {
                    // 发送短信之前先校验手机或邮箱
                    Map<String, Object> resultMap = AdmCommonUtils.getMsgValid(number, verifyCodeExpire);
                    // The result map must hold a Boolean under "success"; on failure its "msg"
                    // text is shown and the click is cancelled.
                    if (!(Boolean) resultMap.get("success")) {
                        this.getView().showMessage(resultMap.get("msg").toString());
                        evt.setCancel(true);
                        return;
                    }
                    String formId = "adm_getverifycodeimg";
                    OpenFormUtil.openDynamicPage(this.getView(), formId, ShowType.Modal, null, new CloseCallBack(this, "verifycode"));
                    return;
                }
            }
        }
    }

    /**
     * Runs after the picture-code form closes. It increments the same counter as
     * isRegisterPhoneBusy and sends the code only when the form returned data.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("verifycode".equals(closedCallBackEvent.getActionId())) {
            String number = this.getModel().getValue("number").toString();
            String tenantId = RequestContext.get().getTenantId();
            // The key must match isRegisterPhoneBusy exactly, tenant id followed by the account
            // text, or the two counts would diverge.
            String key = tenantId + number;
            // 目前只判断请求过于频繁时，不保存记录
            String value = cache.get(key, String.class);
            // When no counter entry exists, for example because it expired while the modal was
            // open, nothing is counted and no code is sent.
            if (StringUtils.isNotBlank(value)) {
                int time = Integer.parseInt(value);
                time++;
                // Starting from no entry on the blank-page-cache path, rounds produce counts 1 and
                // 2, then 3 and 4, then 5 and 6. On the fourth click isRegisterPhoneBusy computes
                // 7 and refuses, so three codes fit in one window.
                if (time > 6) {
                    this.getView().showTipNotification(ResManager.loadKDString("操作频繁，请稍后再试。", "AdmLoginPlugin_17", "scm-adm-formplugin", new Object[0]));
                } else {
                    // Each write restarts the 180 lifetime, so the window is measured from the
                    // latest request.
                    cache.put(key, "" + time, 180);
                    Object returnData = closedCallBackEvent.getReturnData();
                    if (Objects.nonNull(returnData)) {
                        AdmCommonUtils.getMsg(this, verifyCodeExpire, ResManager.loadKDString("登录", "AdmLoginPlugin_18", "scm-adm-formplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Returns true once the incremented count would exceed 6. In that case nothing is written, so
     * the stored 6 stays until it expires. A first request stores "1".
     */
    private boolean isRegisterPhoneBusy(String phone) {
        String tenantId = RequestContext.get().getTenantId();
        String key = tenantId + phone;
        String value = cache.get(key, String.class);
        if (StringUtils.isNotBlank(value)) {
            int time = Integer.parseInt(value);
            time++;
            if (time > 6) {
                return true;
            }
            cache.put(key, "" + time, 180);
        } else {
            cache.put(key, "1", 180);
        }
        return false;
    }

    /**
     * Only the "login" key is handled here. The boolean from validateInfo is not used; its effects
     * are the messages, the confirm box and the page switch it performs itself.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate ao = (AbstractOperate) args.getSource();
        String operateKey = ao.getOperateKey();
        switch (operateKey) {
            case "login":
                validateInfo(true);
                break;
            default:
                break;
        }
    }


    /**
     * Normalises a dash-formatted account in the model. It counts the dashes and drops a leading
     * "86-" prefix, then removes all but the last remaining dash, working from the left. For
     * example, "86-138-0000-1111" has 3 dashes, becomes "138-0000-1111" with 2, and then becomes
     * "1380000-1111".
     */
    private void solPhoneValid( ){
        String number = this.getModel().getValue("number").toString();
        int charnum = 0;
        if (StringUtils.isNotBlank(number)) {
            for(int i =0;i<number.length();i++){
                char ch = number.charAt(i);
                if(ch == '-'){
                    charnum++;
                }
            }
            if (charnum != 0) {
                String[] split = number.split("-", 2);
                // Only the text before the first dash is compared, so "860-…" is not stripped.
                if (split[0].equals("86")){
                    number = number.substring(3);
                    charnum--;

                }
            }
            // With no dashes the loop does not run and the value is written back unchanged.
            for(int i = 0; i < charnum - 1; i++){
                int index = number.indexOf('-');
                number = number.substring(0, index) + number.substring(index+1);
            }
            this.getModel().setValue("number", number);
            this.getView().updateView("number");
        }
    }
    /**
     * 判断是否为手机号
     */
    private Map<String,Object> isPhone(){
        // Checks the model's current account with the platform PhoneValidator. Validation failure
        // shows up as a KDBizException, which is turned into "succed" false plus a message.
        Map<String, Object> resultMap = new HashMap<>();
        String number = this.getModel().getValue("number").toString();
        resultMap.put("succed",Boolean.TRUE);
        try {
            PhoneValidator phoneValidator = new PhoneValidator(number,true);
            phoneValidator.check();
        } catch (KDBizException e){
            resultMap.put("succed",Boolean.FALSE);
            resultMap.put("message", ResManager.loadKDString("“账号”格式不正确，请重新输入。", "AdmLoginPlugin_19", "scm-adm-formplugin", new Object[0]));
            log.error("“账号”格式不正确："+e.getMessage());
        }
        return resultMap;
    }
    /**
     * 校验信息
     */
    private boolean validateInfo(boolean isValidateCode) {
        // Checks the account and, when asked, the verification code, then looks up who owns the
        // account. On failure it shows a specific message and then a general one, and returns
        // false.
        IDataModel model = this.getModel();
        String validate = model.getValue("validate").toString();
        //去掉手机格式中多余的空格
        Object numberobj = this.getModel().getValue("number");
        if (numberobj != null) {
            // Spaces are removed in the model itself, so later reads, and the value the user sees,
            // use the compacted text.
            this.getModel().setValue("number", numberobj.toString().replace(" ",""));
        }
        String number = numberobj == null ? null : this.getModel().getValue("number").toString();
        // solPhoneValid rewrites only the model, while the local number keeps the unreformatted
        // text used by the checks and queries below.
        if (!StringUtils.isBlank(number) && !StringUtils.isEmail(number) && !StringUtils.isPhoneNumberValid(number)) {
            solPhoneValid();  //处理用户在登录的时候手机号码的格式错误
        }
        boolean isSucced = true;
        if (StringUtils.isNotBlank(number)) {
            number = AdmCommonUtils.withoutCountryCode(number);
            if (StringUtils.isEmail(number)) {
                isSucced = true;
            } else if (StringUtils.isPhoneNumberValid(number)) {
                isSucced = true;
            } else {
                solPhoneValid();
                // isPhone reads the model value just normalised by solPhoneValid. On failure it is
                // called a second time only to obtain the message.
                if ((Boolean) isPhone().get("succed")) {
                    isSucced = true;
                } else {
                    this.getView().showMessage(isPhone().get("message").toString());
                    isSucced = false;
                }
            }
        }
        if (number == null || number.trim().equals("")) {
            this.getView().showMessage(ResManager.loadKDString("账号不能为空。", "AdmLoginPlugin_12", "scm-adm-formplugin", new Object[0]));
            isSucced = false;
        }
        if (isValidateCode) {
            // 验证码
            String verifyCode = verifyCodeExpire.get(number, String.class);
            String info = AdmCommonUtils.validateVerycode(verifyCode, validate);
            if (StringUtils.isNotBlank(info)) {
                isSucced = false;
                this.getView().showMessage(info);
            }
        }
        if (isSucced) {
            // 如果当前登录账号是系统用户，则给出通知，并提供跳转路径
            List<Long> availableSecUser = new ArrayList<>(1);
            QFilter qFilter = new QFilter("phone", "=", number).or("email", "=", number).and(new QFilter("enable", "=", "1"));
            // The trailing argument limits the result to one row, because only existence matters.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "bos_user", "id", new QFilter[]{qFilter}, "id", 1)) {
                dataSet.forEach(row -> {
                    availableSecUser.add(row.getLong("id"));
                });
            }
            if (!availableSecUser.isEmpty()) {
                this.getView().showConfirm(ResManager.loadKDString("此账号已审批通过，请点击“登录”按钮进入系统。", "AdmLoginPlugin_13", "scm-adm-formplugin", new Object[0])  ,MessageBoxOptions.OK, new ConfirmCallBackListener("jumpToLogin"));
                // On the get-code path a platform user stops here. On the login path isSucced
                // stays true and the confirm box leads to confirmCallBack.
                if (!isValidateCode) {
                    return false;
                }
            } else {
                Map<String, Object> enableData = new HashMap<>();
                Map<Long, Long> disableData = new HashMap<>();

                try (DataSet srmUserDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "srm_user", "id,number,name,enterprise,status,enable", new QFilter[]{new QFilter("number", "=", number)}, "id")) {
                    srmUserDataSet.forEach(row -> {
                        // When several enabled rows share the number, later rows overwrite earlier
                        // ones in the id-ordered scan, so the last enabled row decides the status
                        // check.
                        if (row.getBoolean("enable")) {
                            enableData.put("id", row.getLong("id"));
                            enableData.put("name", row.getString("name"));
                            enableData.put("number", row.getString("number"));
                            enableData.put("enterprise", row.get("enterprise"));
                            enableData.put("status", row.getString("status"));
                        } else {
                            disableData.put(row.getLong("id"), row.getLong("id"));
                        }
                    });
                }
                // A number matching no supplier user at all is rejected outright.
                if (disableData.isEmpty() && enableData.isEmpty()) {
                    this.getView().showMessage(ResManager.loadKDString("获取验证码失败，当前用户不存在或已被删除。", "AdmLoginPlugin_5", "scm-adm-formplugin", new Object[0]));
                    isSucced = false;
                } else {
                    // Enabled rows take precedence: a user with one enabled and one disabled row
                    // is judged only by the enabled row's audit status.
                    if (!enableData.isEmpty() && !BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))) {
                        // 已启用但未审核时不能登录
                        this.getView().showMessage(ResManager.loadKDString("当前用户还未经过采购方审核，暂时不能登录。", "AdmLoginPlugin_6", "scm-adm-formplugin", new Object[0]));
                        isSucced = false;
                    } else if (enableData.isEmpty() && !disableData.isEmpty()) {
                        this.getView().showMessage(ResManager.loadKDString("当前用户已经被禁用，不能再登录。", "AdmLoginPlugin_7", "scm-adm-formplugin", new Object[0]));
                        isSucced = false;
                    } else if (!enableData.isEmpty() && BillStatusEnum.AUDIT.getVal().equals(enableData.get("status"))) {
                        List<Long> supplierReg = new ArrayList<>(1);
                        try (DataSet supplierRegDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "adm_supplierreg", "id", new QFilter[]{new QFilter("phone", "=", number).and(new QFilter("enable", "=", "1"))}, "id")) {
                            supplierRegDataSet.forEach(row -> {
                                supplierReg.add(row.getLong("id"));
                            });
                        }
                        // An audited user also needs an enabled supplier registration with the
                        // same phone.
                        if (supplierReg.isEmpty()) {
                            this.getView().showMessage(ResManager.loadResFormat("没有找到账号为%1所对应的企业注册资料，请联系管理员。", "AdmLoginPlugin_15", "scm-adm-formplugin", new Object[]{number}));
                            isSucced = false;
                        } else {
                            if (isValidateCode) {
                                // Only the login path navigates; the first matching status record
                                // opens in edit mode in a new browser page.
                                DynamicObjectCollection query = QueryServiceHelper.query("adm_registerstatus", "id", new QFilter[]{new QFilter("phone", "=", number)});
                                if (!query.isEmpty()) {
                                    long id = query.get(0).getLong("id");
                                    BaseShowParameter bsp = new BaseShowParameter();
                                    bsp.setFormId("adm_registerstatus");
                                    bsp.setPkId(id);
                                    bsp.setBillStatus(BillOperationStatus.EDIT);
                                    bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                                    this.getView().showForm(bsp);
                                }
                                // The login page closes even when no status record was found.
                                this.getView().close();
                            }
                        }
                    }
                }
            }
        }
        // This general message follows any specific one shown above, so a failure produces two
        // messages.
        if (!isSucced) {
            this.getView().showMessage(ResManager.loadKDString("登录信息不正确，请查询详情。", "AdmLoginPlugin_10", "scm-adm-formplugin", new Object[0]));
        }
        return isSucced;
    }

    /**
     * 跳转到登录页
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only the "jumpToLogin" confirm raised in validateInfo is handled; the button pressed is
        // not checked.
        if ("jumpToLogin".equals(messageBoxClosedEvent.getCallBackId())) {
            // The domain URL has no trailing slash, so the path is appended with its own leading
            // slash before the standard login page opens and this page closes.
            String url = CommonUtil.getDomainUrlWidthouSlash() + "/login.html";
            this.getView().openUrl(url);
            this.getView().close();
        }
    }

}
