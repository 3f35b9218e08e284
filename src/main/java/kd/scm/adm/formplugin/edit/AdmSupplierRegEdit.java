/*
 * Backs the supplier registration page. Before opening, it checks that the passed record id, plain
 * or encrypted, names an existing registration, and it cancels the open when no record matches or
 * when an email link has expired. After data binding it sets the status tab and toolbar from the
 * record's status fields. It also fills the qualification attachment rows from a registration
 * template and loads the tenant logo. Changes to org, name and credit code reload supplier data
 * and check for duplicates, while the submit, withdraw and last-step operations hand off to status
 * or qualification pages. The page-cache key "operate" carries state from doLastStepForm to
 * beforeClosed.
 */
package kd.scm.adm.formplugin.edit;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.LoginMCServiceUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.adm.common.BusinessRulesServiceUtils;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.AESUtil;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SrmCommonValidator;
import kd.scm.common.util.SrmSupplierVersionUtil;

/**
 * 供应商编辑新增界面插件
 */
public class AdmSupplierRegEdit extends AdmGuestOpenBaseDataSuperPlugin {

    /**
     * One logger for every instance; decryption, logo, workflow withdraw and supplier-load
     * failures are written here and never rethrown.
     */
    private static Log log = LogFactory.getLog(AdmSupplierRegEdit.class);

    /**
     * 按钮点击前事件
     * 
     * @param evt
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // An empty key returns at once, so only the two toolbar keys below reach the deletion
        // check.
        String key = evt.getItemKey();
        if(StringUtils.isEmpty(key)) {
            return;
        }
        switch(key) {
            case "bar_save":
            case "bar_submit":
                 // 点击提交或暂存，判断供应商是否已被删除
                ifDelete();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void registerListener(EventObject e) {
        // F7 listeners are added for org and invoicetypeid so that beforeF7Select can filter both
        // lists; the casts require both controls to be basedata fields on this form.
        super.registerListener(e);
        ((BasedataEdit) this.getControl("org")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("invoicetypeid")).addBeforeF7SelectListener(this);
    }

    private void setFormData() {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject dynamicObject = model.getDataEntity();
        // The operation key is read from the event source cast to AbstractOperate; only "withdraw"
        // is checked before it runs, and every other key passes untouched.
        String operateKey = ((AbstractOperate) e.getSource()).getOperateKey();
        switch(operateKey) {
            case "withdraw":
                // The audit status is read from the stored row rather than from the form, so the
                // check uses what was saved; when no row is found, queryData is null and the
                // withdraw is not cancelled.
                DynamicObject queryData =
                        QueryServiceHelper.queryOne("srm_supplierreg", "auditstatus, status",
                                new QFilter[] {new QFilter("id", QCP.equals, dynamicObject.getLong("id"))});
                // If the stored audit status is anything other than the SUBMIT value, the
                // operation is cancelled, so the withdraw branch of afterDoOperation does not run
                // for it.
                if(queryData != null && !SrmSupplierStatusEnum.SUBMIT.getValue().equals(queryData.getString("auditstatus"))) {
                    e.setCancel(true);
                    view.showErrorNotification(ResManager.loadKDString("审批状态为提交审批才能撤回。", "AdmSupplierRegEdit_2",
                            "scm-adm-formplugin", new Object[0]));
                }
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject dynamicObject = model.getDataEntity();
        Long id = dynamicObject.getLong("id");
        switch(operateKey) {
            case "submit":
                // 当前流程数据状态，及按钮的隐藏
                resetStatus();
                // resetStatus above runs whether or not the submit succeeded; the status page is
                // opened only on success, and openRegisterStatusForm applies its own validators
                // before it shows anything.
                OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
                if(operationResult.isSuccess()) {
                    openRegisterStatusForm();
                }
                break;
            case "withdraw":
                if(afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    // A workflow withdraw is tried only when a process is running for this id;
                    // with no process, the code goes straight to resetting the status fields
                    // locally.
                    boolean inProcess = WorkflowServiceHelper.inProcess(id.toString());
                    if(inProcess) {
                        try {
                            DynamicObject srm_supplier =
                                    BusinessDataServiceHelper.loadSingle(id, "srm_supplierreg");
                            WorkflowServiceHelper.withdraw(srm_supplier);
                        } catch(Exception e) {
                            view.showErrorNotification(ResManager.loadKDString("采购方已有审批记录，无法撤回。", "AdmSupplierRegEdit_1",
                                    "scm-adm-formplugin", new Object[0]));
                            log.error("采购方已有审批记录，无法撤回。" + e.getMessage());
                            return;
                        }
                    }
                    // The dirty flag is cleared here and again inside resetStatus after the save,
                    // so the two setValue calls in between do not leave unsaved changes behind.
                    model.setDataChanged(false);
                    model.setValue("auditstatus", SrmSupplierStatusEnum.INITIAL.getValue());
                    model.setValue("status", "A");
                    DynamicObject obj = model.getDataEntity();
                    // The entity is written directly through SaveServiceHelper with auditstatus
                    // INITIAL and status "A", rather than through a form operation on this page.
                    SaveServiceHelper.save(new DynamicObject[] {obj});
                    resetStatus();
                    view.showSuccessNotification(ResManager.loadKDString("撤回成功。", "AdmSupplierRegEdit_3",
                            "scm-adm-formplugin", new Object[0]));

                }
                break;
            case "laststep":
                // Runs after the laststep operation finishes; doLastStepForm does nothing unless
                // the supplier version is enabled.
                doLastStepForm();
                break;
            default:
                break;
        }
    }

    /**
     * @Description  填写完信息，如果是企业认证版的注册，填完信息打开资质认证页面
     * @Return       void
     */
    private void doLastStepForm(){
        // When the enterprise supplier version is disabled, no qualification page is produced and
        // the page stays open.
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        if(!enableSupplieSrmVersion){
            return;
        }
        // The qualification page parameters are returned to the parent view instead of being shown
        // here; they ask for an in-container display under target key "content", starting at node
        // "0".
        FormShowParameter bsp = new FormShowParameter();
        HashMap<String, Object> param = new HashMap<String, Object>(4);
        param.put("regsupplierid", this.getModel().getDataEntity().getLong("id"));
        param.put("isfinish", true);
        param.put("currentNode", "0");
        param.put("operate", "laststep");
        bsp.setFormId("adm_accessregister");
        bsp.getCustomParams().putAll(param);
        bsp.getOpenStyle().setShowType(ShowType.InContainer);
        bsp.getOpenStyle().setTargetKey("content");
        this.getView().returnDataToParent(bsp);
        // The flag is cached before close() because beforeClosed runs during the close and reads
        // it to skip the unsaved-data check.
        this.getPageCache().put("operate","laststep");
        this.getView().close();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e){
        super.beforeClosed(e);
        String operate = this.getPageCache().get("operate");
        // The flag is removed once it has been used, so a later close of the same page checks for
        // changes again.
        if(StringUtils.isNotEmpty(operate) && "laststep".equals(operate)){
            this.getPageCache().remove("operate");
            e.setCheckDataChange(false);
        }
        // On every close the biz-changed marks of the "version" and "regsuptplid_id" properties
        // are cleared, so changes to those two fields alone do not count as data changes.
        DynamicProperty baseDataProp = this.getModel().getDataEntity().getDynamicObjectType().getProperty("version");
        this.getModel().getDataEntity().getDataEntityState().setBizChanged(baseDataProp.getOrdinal(),false);
        DynamicProperty reg = this.getModel().getDataEntity().getDynamicObjectType().getProperty("regsuptplid_id");
        this.getModel().getDataEntity().getDataEntityState().setBizChanged(reg.getOrdinal(),false);
    }

    /**
     * 打开供应商注册状态插件前置页面
     */
    private void openRegisterStatusForm() {
        // A "registerstatusform" custom parameter marks a page opened from a registration status
        // page; in that case no further status page is opened.
        Object registerstatusform =
            this.getView().getFormShowParameter().getCustomParams().get("registerstatusform");
        // Both validators run on the full entity wrapped as an ExtendedDataEntity, and each
        // returns a map whose Boolean under "succed" must be true before a status page opens.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Map<String, Object> resultMap =
            SrmCommonValidator.supRegValidator(new ExtendedDataEntity(dataEntity, 0, 0));
        Map<String, Object> aptitudeResultMap =
            SrmCommonValidator.aptitudeMustInputValidate(new ExtendedDataEntity(dataEntity, 0, 0));
        //如果已有供应商注册状态插件页面打开，则当前页面不打开注册状态界面
        if(registerstatusform == null && (Boolean) resultMap.get("succed")
            && (Boolean) aptitudeResultMap.get("succed")) {
            boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
            // The primary key is parsed as a long from its string form and used as the pk of
            // whichever status form is opened below.
            long id = Long.parseLong(getModel().getDataEntity().getPkValue().toString());
            // With the enterprise version off, the plain status form opens in a new browser page
            // in edit mode.
            if(!enableSupplieSrmVersion) {
                BaseShowParameter bsp = new BaseShowParameter();
                bsp.setFormId("adm_registerstatus");
                bsp.setPkId(id);
                bsp.setBillStatus(BillOperationStatus.EDIT);
                bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                this.getView().showForm(bsp);
            }else {
                BaseShowParameter bsp = new BaseShowParameter();
                bsp.getCustomParams().put("isfinish", true);
                bsp.getCustomParams().put("currentNode", "2");
                bsp.setFormId("adm_registerstatus_layout");
                bsp.setPkId(id);
                // With the version on and a parent view present, the status layout goes back to
                // the parent and this page closes, the same handoff as doLastStepForm but with
                // currentNode "2".
                if (null == this.getView().getParentView()) {
                    bsp.setBillStatus(BillOperationStatus.EDIT);
                    bsp.getOpenStyle().setShowType(ShowType.NewBrowserPage);
                    this.getView().showForm(bsp);
                }else {
                    this.getView().returnDataToParent(bsp);
                    this.getView().close();
                }
            }
        }
            
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
        super.confirmCallBack(messageBoxClosedEvent);
        // 获取callbackid
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // "confirmActionId" is the callback id that ifDelete sets; only a result equal to
        // MessageBoxResult.Yes opens the portal form modally, and any other result does nothing.
        if("confirmActionId".equals(callBackId)) {
            if (messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) != 0) {
                return;
            }
            //重新登录
            FormShowParameter showParameter = BillFormUtil.assembleShowDynamicFormParam("srm_portal",null,null, ShowType.Modal);
            this.getView().showForm(showParameter);
        } else if(callBackId.equals("mailValidityConfirm") || callBackId.equals("idNullConfirm")) {
            this.getView().close();
        }
    }

    public void afterCreateNewData(EventObject e) {
    }

    /**
     *  解密
     * @param value
     * @return
     */
    public String decrypt(String value) {
        // The value is first AES-decrypted as given; if that throws, it is URL-decoded as UTF-8
        // and decrypted again. When both attempts fail the result is null, which is why callers
        // test it with isNumeric or isNull. For example, a value that arrives still
        // percent-encoded fails the first try and succeeds after decoding.
        String decryptValue = null;
        try {
            decryptValue = AESUtil.decryptToStringNew(value);
        } catch(Exception e1) {
            log.error("decrypt value is fail value :" + value + " next to decode" + e1.getMessage());
            try {
                String decode = URLDecoder.decode(value, "UTF-8");
                decryptValue = AESUtil.decryptToStringNew(decode);
            } catch(Exception e2) {
                log.error("decode value is fail value :" + value + e2.getMessage());
            }
        }
        return decryptValue;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // resetStatus runs first so that the tab and buttons match the bound record before the
        // deletion check can show its prompt.
        resetStatus();
        // 页面加载时判断供应商是否已被删除
        ifDelete();
        setLogo();
        // The template id cached under "tplId" is one of the two sources of attachment rows below.
        String tplIdStr = this.getPageCache().get("tplId");
        IPageCache pageCache = this.getPageCache();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
        // When a serialized FormShowParameter is cached, it is marked with SOURCE "WF" and written
        // back; the live show parameter used below is not changed by this.
        if (StringUtils.isNotBlank(parameter)) {
            formShowParameter = FormShowParameter.fromJsonString(parameter);
            formShowParameter.getCustomParams().put("SOURCE", "WF");
            String jsonString = FormShowParameter.toJsonString(formShowParameter);
            pageCache.put(FormShowParameter.class.getSimpleName(), jsonString);
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Since && binds tighter than ||, the condition reads as (cached tplId and empty
        // regsuptplid) or (preview "1" with a configid). The preview case wins in the branch
        // below, so a configid overrides the cached tplId.
        if ((StringUtils.isNotEmpty(tplIdStr)&& null == this.getModel().getValue("regsuptplid"))
            || "1".equals(customParams.get("preview")) && null != customParams.get("configid")  ) {
            long tplId = 0;
            if ("1".equals(customParams.get("preview")) && null != customParams.get("configid") ) {
                tplId = Long.parseLong(String.valueOf(customParams.get("configid")));
                // Only the preview path clears the existing attachment rows first, so repeated
                // previews do not pile up rows.
                this.getModel().deleteEntryData("attachentry");
            } else if(StringUtils.isNotEmpty(tplIdStr)) {
                tplId = Long.parseLong(tplIdStr);
            }
            QFilter qFilter = new QFilter("id", QCP.equals, tplId);
            // Only the three entry fields needed per row are loaded; a tplId that matches no
            // template gives an empty array, and then nothing is filled.
            DynamicObject[] supplierregconfigs =
                BusinessDataServiceHelper.load("pbd_supplierregconfig",
                    "entryentity.qualificationtype,entryentity.qualificationatt,entryentity.mustprovide",
                    qFilter.toArray());
            int index = 0;
            if (supplierregconfigs.length > 0) {
                DynamicObject info = supplierregconfigs[0];
                DynamicObjectCollection entryCols = info.getDynamicObjectCollection("entryentity");
                // One attachment row is appended for each template entry, and the rows are filled
                // by a counter starting at 0, keeping the template's order.
                this.getModel().appendEntryRow("attachentry", index, entryCols.size());
                this.getModel().setValue("regsuptplid", info);
                for (DynamicObject row : entryCols) {
                    this.getModel().setValue("qualificationtype",
                        row.getLong("qualificationtype.id"), index);
                    DynamicObjectCollection qualificationatt =
                        row.getDynamicObjectCollection("qualificationatt");
                    List<Long> attachIds = new ArrayList<>(16);
                    for (DynamicObject attRow : qualificationatt) {
                        // Attachment entries without a basedata object are skipped, so an entry
                        // whose attachments all lack one gets an empty attachtpl array.
                        if (null != attRow.getDynamicObject("fbasedataid")) {
                            attachIds.add(attRow.getDynamicObject("fbasedataid").getLong("id"));
                        }
                    }
                    this.getModel().setValue("attachtpl", attachIds.toArray(), index);
                    this.getModel().setValue("mustsupply",
                        row.getBoolean("mustprovide"), index);
                    index++;
                }

            }
        }
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // The laststep button is hidden when the enterprise version is off or when the record
        // already has an issuerfiid.
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        if(!enableSupplieSrmVersion || StringUtils.isNotEmpty(dataEntity.getString("issuerfiid"))) {
            this.getView().setVisible(Boolean.FALSE,new String[] {"laststep"});
        }
    }

    private void setLogo(){
        try {
            // The tenant login configuration is read as a JSON map, and its "lefttoplogoimg" path
            // is resolved to a full image URL. Any exception here only shows a tip and is logged,
            // so binding continues.
            String value = LoginMCServiceUtil.getMcData("_tenant_login_config_values_");
            // An empty configuration returns silently and leaves the image control unchanged.
            if(!StringUtils.isNotEmpty(value)){
                return;
            }
            HashMap<String, String> resultMap = SerializationUtils.fromJsonString(value,HashMap.class);
            if(resultMap != null){
                FileService imageFileService = FileServiceFactory.getImageFileService();
                String realPath = imageFileService.getRealPath(resultMap.get("lefttoplogoimg"));
                if(StringUtils.isNotBlank(realPath)) {
                    realPath = UrlService.getImageFullUrl(realPath);
                    Image imageap = this.getControl("imageap");
                    // The image control may be absent from the layout, so the URL is set only when
                    // it is found.
                    if (imageap != null){
                        imageap.setUrl(realPath);
                    }
                }

            }
        } catch (Exception e) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("调用租户管理中心失败，无有效数据。", "AdmSupplierRegEdit_6",
                    "scm-adm-formplugin", new Object[0]));
            log.error("调用租户管理中心失败，无有效数据" + e.getMessage());
        }
    }

    /**
     * 判断供应商是否已被删除，id加密解密处理
     */
    public void ifDelete() {
        // The entity id is compared as a string below; a blank id skips the deletion check
        // entirely.
        String id = getModel().getDataEntity().getString("id");// 如果存在id,则携带id打开页面
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object linkId = customParams.get("id");// 邮件处重定向过来页面携带id
        // Any non-null preview parameter, not only "1", hides the title panel, disables the
        // content panel and skips the deletion check.
        if(null != customParams.get("preview")) {// 如果是预览界面，内容面板不可编辑
            this.getView().setVisible(false, new String[] {"titleapanel"});
            this.getView().setEnable(false, new String[] {"conentpanel"});
            return;
        }
        if(id != null && !id.trim().equals("")) {
            Long pkid = Long.valueOf(id);
            DynamicObject regsupObj =
                QueryServiceHelper.queryOne("srm_supplierreg", "id",
                    new QFilter[] {new QFilter("id", QCP.equals, pkid)});
            // The "id" custom parameter is tried only when the record is not found under its own
            // id: first decrypted, and, if the decrypted text is not numeric, as a plain number.
            if(regsupObj == null && linkId != null) {// 重定向过来。两个if嵌套
                String s = linkId.toString();
                String decryptid = decrypt(s);
                if(StringUtils.isNumeric(decryptid)) {
                    pkid = Long.valueOf(decryptid);
                    regsupObj =
                        QueryServiceHelper.queryOne("srm_supplierreg", "id",
                            new QFilter[] {new QFilter("id", QCP.equals, pkid)});
                } else {// 供应商审批池登录页面点击确定，
                    if(StringUtils.isNumeric(s)) {
                        regsupObj =
                            QueryServiceHelper.queryOne("srm_supplierreg", "id",
                                new QFilter[] {new QFilter("id", QCP.equals, Long.valueOf(s))});
                    }
                }
            }
            // The "adm_companyinfo_register" form is exempt from the re-login prompt even when no
            // record is found.
            String billName = this.getModel().getDataEntity().getDynamicObjectType().getName();
            if(regsupObj == null && !"adm_companyinfo_register".equals(billName)) {
                // The confirm's callback id "confirmActionId" is handled in confirmCallBack, which
                // opens the portal form on a Yes result.
                this.getView().showConfirm(ResManager.loadKDString("当前用户不存在或已被删除，是否重新登录?",
                    "AdmSupplierRegEdit_0", "scm-adm-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("confirmActionId"));
                return;
            }
        }
    }

    /**
     * 当前流程数据状态，及提交按钮按钮的隐藏
     */
    public void resetStatus() {
        // Clearing the dirty flag first means that rebinding or status changes made by callers do
        // not count as unsaved edits.
        this.getModel().setDataChanged(false);
        DynamicObject obj = this.getModel().getDataEntity();
        String status = obj.getString("status");
        String bizStatus = obj.getString("auditstatus");
        // Without an audit status, the tab and buttons keep their current state.
        if(bizStatus == null) {
            return;
        }
        // The tab key is the lower-cased audit status plus "tab", so an audit status "X" activates
        // tab "xtab" in "status_tabap".
        BillFormUtil.activeTab(this.getView(), "status_tabap", bizStatus.toLowerCase() + "tab");
        boolean visible;
        // Only when status equals the SAVE value (ignoring case) are save and submit shown and the
        // attachment panel enabled; otherwise only unsubmit is shown.
        if(status.equalsIgnoreCase(BillStatusEnum.SAVE.getVal())) {
            visible = true;
        } else {
            visible = false;
        }
        this.getView().setVisible(visible, new String[] {"bar_save"});
        this.getView().setVisible(visible, new String[] {"bar_submit"});
        this.getView().setVisible(!visible, new String[] {"bar_unsubmit"});
        this.getView().setEnable(visible, new String[] {"attachmentpanel1"});
    }

    /**
     * 字段值改变监控
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        Object oldValue = null;
        String propertyName = args.getProperty().getName();
        switch(propertyName) {
            case "org":
                // 组织变更后，加载供应商数据并同步创建组织、使用组织
                DynamicObject orgObj =(DynamicObject)args.getChangeSet()[0].getNewValue();
                if (orgObj == null){
                    return;
                }
                oldValue = args.getChangeSet()[0].getOldValue();
                this.input(this.getView(),this.getModel(),propertyName,oldValue);
                this.getModel().setValue( "createorg", orgObj);
                this.getModel().setValue( "useorg", orgObj);
                this.getView().updateView("createorg");
                this.getView().updateView("useorg");
            break;
            case "name":
                // 判断注册名称，中英文名称是否已经注册过
                LocaleDynamicObjectCollection localeDyns =(LocaleDynamicObjectCollection)args.getChangeSet()[0].getNewValue();
                if (localeDyns.isEmpty()) {
                    return;
                }
                boolean exists = isExists(propertyName);
                if (!exists) {
                    //检查没有重复供应商，拉取其他字段的值到界面
                    oldValue = args.getChangeSet()[0].getOldValue();
                    this.input(this.getView(),this.getModel(),propertyName,oldValue);
                }
                this.showRepeatTips(propertyName, exists);
                break;
            case "societycreditcode":
                // 统一社会信用码不能存在空格
                String newCode = Objects.toString(args.getChangeSet()[0].getNewValue(), "");
                String replaceStr = newCode.replaceAll("\\s", "");
                if (!newCode.equals(replaceStr)){
                    setValue(propertyName, replaceStr);
                    return;
                }
                exists = isExists(propertyName);
                this.showRepeatTips(propertyName, exists);
                break;
            default:
                break;
        }
    }

    private void setValue(String propertyName, String replaceStr) {
        this.getModel().setValue(propertyName, replaceStr);
        this.getView().updateView(propertyName);
    }

    private boolean isExists(String propertyName) {
        // A null or empty value counts as not existing, so no query is made.
        Object value = this.getModel().getValue(propertyName);
        if (value == null ||  StringUtils.isEmpty(value.toString()))
            return false;
        // Excluding the current primary key means the record being edited is never reported as its
        // own duplicate.
        Object id = this.getModel().getDataEntity().getPkValue();
        return QueryServiceHelper.exists("adm_supplierreg",
                new QFilter[]{new QFilter(propertyName, QCP.equals,value.toString())
                        .and(new QFilter("id", QCP.not_equals, id))});
    }

    private void showRepeatTips(String propertyName, Boolean exists) {
        if (exists) {
            // The tip text is the property's display name, then the current value, then the
            // already-registered message.
            IDataEntityProperty property = this.getModel().getDataEntity(true)
                    .getDynamicObjectType().getProperties().get(propertyName);
            Object value = this.getModel().getValue(propertyName);
            LocaleString displayName = property.getDisplayName();
            StringBuilder msg = new StringBuilder();
            msg.append(displayName.toString());
            msg.append(value);
            msg.append(ResManager.loadKDString("已注册，不允许重复注册。", "AdmSupplierRegEdit_7", "scm-adm-formplugin", new Object[] {}));
            getView().showTipNotification(msg.toString());
        }
    }

    /**
     * 加载供应商相关信息，并设置到页面相关字段
     * @param view  供应商注册页面视图
     * @param model 供应商注册页面数据模型
     */
    private void input(IFormView view, IDataModel model,String propertyName, Object oldNameValue) {
        try {
            // A failure while loading supplier data is logged and shown as a tip, not rethrown, so
            // the field change itself stays in place.
            BusinessRulesServiceUtils.input(view, model,propertyName, oldNameValue);
        } catch(Exception e1) {
            log.error("加载供应商数据异常", e1);
            getView().showTipNotification(ExceptionUtil.wrapExceptionErrorInfo(e1));
        }
    }

    /**
     * F7弹出前事件，按审核组织过滤组织，按采购应用领域过滤发票类型
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        String key = event.getProperty().getName();
        switch(key) {
            case "org":
                // When the map's "succed" is true, its "message" holds the org QFilter for the
                // list; when false, "message" is the text to show, and the F7 is cancelled.
                Map<String, Object> resultMap = SrmCommonUtil.getAuditOrgFilter(this.getModel());
                if((Boolean) resultMap.get("succed")) {
                    ListShowParameter showParameter =
                        (ListShowParameter)event.getFormShowParameter();
                    showParameter.getListFilterParameter().setFilter((QFilter)resultMap.get("message"));
                } else {
                    getView().showTipNotification(resultMap.get("message").toString());
                    event.setCancel(true);
                }
                break;

            case "invoicetypeid":
                // The invoice types are queried on each F7 open and limited to those whose
                // application field number is "PUR"; the list is then filtered to those ids.
                DynamicObjectCollection query = QueryServiceHelper.query("bd_invoicetype",
                        "id,number,name,bd_applicationfield",
                        new QFilter[] {new QFilter("bd_applicationfield.fbasedataId.number", "=", "PUR")});
                List<Long> ids = query.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
                ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", ids));
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * 对于传递到页面的ID需要通过解密判断
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // Only BaseShowParameter opens are checked; the "id" custom parameter takes precedence
        // over the pk id already set on the parameter.
        if (formShowParameter instanceof BaseShowParameter) {
            Object pkId = formShowParameter.getCustomParams().get("id");
            if(Objects.isNull(pkId)){
                pkId = ((BaseShowParameter) formShowParameter).getPkId();
            }
            boolean hasId = false;
            if (!Objects.isNull(pkId)) {
                // The decrypted form is tried first, for example an encrypted value that decrypts
                // to "100" while record 100 exists sets the pk to "100".
                String decryptId = decrypt(pkId.toString());
                BaseShowParameter baseShowParameter = (BaseShowParameter) formShowParameter;
                if (StringUtils.isNumeric(decryptId)) {
                    hasId = QueryServiceHelper.exists("adm_supplierreg",
                            new QFilter[]{new QFilter("id", QCP.equals, Long.parseLong(decryptId))});
                    if (hasId) {
                        baseShowParameter.setPkId(decryptId);
                    }
                }
                // A plain id is taken only from a page of this program; a link must carry it encrypted.
                if (!hasId && formShowParameter.getParentPageId() != null && StringUtils.isNumeric(pkId.toString())) {
                    hasId = QueryServiceHelper.exists("adm_supplierreg",
                            new QFilter[]{new QFilter("id", QCP.equals, Long.parseLong(pkId.toString()))});
                    if (hasId) {
                        baseShowParameter.setPkId(pkId);
                    }
                }
                // The bill status is set to EDIT in every case; if neither the decrypted nor the
                // plain id matched a record, the open is cancelled with a not-found message.
                baseShowParameter.setBillStatus(BillOperationStatus.EDIT);
                if (!hasId) {
                    e.setCancel(true);
                    e.setCancelMessage(ResManager.loadKDString("当前用户不存在或已被删除。",
                            "AdmSupplierRegEdit_8", "scm-adm-formplugin", new Object[0]));
                }
            }
            Map<String, Object> param = e.getFormShowParameter().getShowParameter().getCustomParams();
            // The email-link expiry check runs whenever "mailvalidity" is present, even when no id
            // was passed.
            if (param.get("mailvalidity") != null) {
                if (!mailValidity(param)) {
                    e.setCancel(true);
                    e.setCancelMessage(ResManager.loadKDString("邮件链接已失效，请检查是否有最新邮件，或联系采购方进行RFI邮件重发。",
                            "AdmSupplierRegEdit_9", "scm-adm-formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * 判断邮件是否失效
     * @param param 读取地址中的参数
     * @return 有效性
     */
    private boolean mailValidity(Map<String, Object> param) {
        // The "number" parameter is decrypted and matched against the email field of srm_issuerfi;
        // a missing parameter or failed decryption makes the link invalid.
        Object numberParam = param.get("number");
        if(Objects.isNull(numberParam)) {
            return false;
        }
        String number = decrypt(numberParam.toString());
        if (Objects.isNull(number)) {
            return false;
        }
        boolean isExist = QueryServiceHelper.exists("srm_issuerfi", new QFilter[] {new QFilter("email", QCP.equals, number)});
        // If no issuerfi row has that email, the link counts as valid and no expiry is checked.
        if(isExist) {
            Object mailvalidity = param.get("mailvalidity");
            if (!Objects.nonNull(mailvalidity)) {
                return false;
            }
            String urlmailvalidity = decrypt(mailvalidity.toString());
            // The decrypted expiry is parsed with "yyyy-MM-dd HH:mm:ss" and must be strictly after
            // the current server time; an expiry of 10:00:00 with the time now 10:00:01 makes the
            // link invalid.
            if(!(TimeServiceHelper.now().before(DateUtil.string2date(urlmailvalidity, "yyyy-MM-dd HH:mm:ss")))) {
                return false;
            }
        }
        return true;
    }
}
