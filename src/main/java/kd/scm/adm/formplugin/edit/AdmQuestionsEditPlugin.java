/*
 * Locks or unlocks a questions bill's contact fields and keeps the older phone field in step with
 * the newer newphone and newemail fields. After binding, fields open only when the linked
 * questionsupplier has no contact value, and a preview locks the content panel. A supplier-version
 * switch read from SrmSupplierVersionUtil picks the sync direction. When it is on, newphone or
 * newemail edits rewrite phone; when it is off, phone edits rewrite the new fields. Each handler
 * returns early under the other setting, so a value written by one direction never starts the
 * reverse sync.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.scm.common.util.SrmSupplierVersionUtil;

public class AdmQuestionsEditPlugin extends AbstractBillPlugIn {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        DynamicObject questionsupplier = getModel().getDataEntity(true).getDynamicObject("questionsupplier");
        // Unlocking needs a linked supplier whose newphone, phone and newemail are all blank; a
        // missing supplier or any filled value locks all three fields below.
        if(null != questionsupplier && StringUtils.isEmpty(questionsupplier.getString("newphone")) && StringUtils.isEmpty(questionsupplier.getString("phone"))
        			&& StringUtils.isEmpty(questionsupplier.getString("newemail"))){
        	if (enableSupplieSrmVersion) {
        		Object newphone = getModel().getValue("newphone");
                Object newemail = getModel().getValue("newemail");
                // Both form values must also be blank before the two new-style fields are opened
                // for input.
                if (ObjectUtils.isEmpty(newphone) && ObjectUtils.isEmpty(newemail)) {
                    this.getView().setEnable(Boolean.TRUE, new String[]{"newphone"});
                    this.getView().setEnable(Boolean.TRUE, new String[]{"newemail"});
                }
            } else {
            	Object value = getModel().getValue("phone");
                if (ObjectUtils.isEmpty(value)) {
                	this.getView().setEnable(Boolean.TRUE, new String[]{"phone"});
                }
            }
        }else {
        	this.getView().setEnable(Boolean.FALSE, new String[]{"newphone"});
        	this.getView().setEnable(Boolean.FALSE, new String[]{"newemail"});
        	this.getView().setEnable(Boolean.FALSE, new String[]{"phone"});
        }
        // linkman follows its own rule: it is open only when the supplier exists and has no
        // contact person.
        if(null != questionsupplier && StringUtils.isEmpty(questionsupplier.getString("linkman"))) {
        	this.getView().setEnable(Boolean.TRUE, new String[]{"linkman"});
        }else {
        	this.getView().setEnable(Boolean.FALSE, new String[]{"linkman"});
        }
        Map<String,Object> customParams=this.getView().getFormShowParameter().getCustomParams();
        // A preview opening, where the custom parameter preview is the string "1", locks the whole
        // content panel after the field rules above.
        if(null != customParams.get("preview") && "1".equals(customParams.get("preview"))) {
        	this.getView().setEnable(Boolean.FALSE, new String[]{"conentpanel"});
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    	 super.propertyChanged(e);
         String name = e.getProperty().getName();
         if ("newphone".equals(name) || "newemail".equals(name)) {
        	 doNewPhoneChange();
         }
         if ("phone".equals(name)) {
        	 doPhoneChange();
         }
    }

    private void doPhoneChange() {
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        if(enableSupplieSrmVersion){
            return;
        }
        setNewAccoount();
    }
    private void setNewAccoount() {
    	//如果手机号为空，把新账号设置为空
        Object phone = getModel().getValue("phone");
        if (!ObjectUtils.isEmpty(phone)){
        	String phoneStr = String.valueOf(phone);
            // An e-mail-shaped phone goes to newemail. Otherwise "+86-123" becomes newphone "123",
            // and a value without "+86" is copied as is.
            if(StringUtils.isEmail(phoneStr)) {
            	getModel().setValue("newemail", phone);
            }else {
            	if(phoneStr.contains("+86")) {
                	getModel().setValue("newphone",StringUtils.replace(phoneStr,"+86-",""));
                }else {
                	getModel().setValue("newphone", phoneStr);
                }
            }
            
        }else{
        	getModel().setValue("newphone",null);
        	getModel().setValue("newemail",null);
        }
    }

    private void doNewPhoneChange() {
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        if(!enableSupplieSrmVersion){
            return;
        }
        setAccount();
    }
    
    private void setAccount() {
    	//如果手机号为空，把账号设置为空
        Object newphone = getModel().getValue("newphone");
        Object newemail = getModel().getValue("newemail");
        if (ObjectUtils.isEmpty(newphone) && ObjectUtils.isEmpty(newemail)){
        	getModel().setValue("phone",null);
        }else {
        	// With newphone blank, phone takes the e-mail value instead.
        	if(ObjectUtils.isEmpty(newphone)|| StringUtils.isEmpty(String.valueOf(newphone))) {
        		getModel().setValue("phone", newemail);
        	}else {
        		String newPhonekeys = String.valueOf(newphone);
        		if(newPhonekeys.contains("+86")) {
        			// Both fields are rewritten, so "+86-123" leaves phone and newphone as "123";
        			// a "+86" not followed by a dash stays unchanged.
        			getModel().setValue("phone",StringUtils.replace(newPhonekeys,"+86-",""));
        			getModel().setValue("newphone",StringUtils.replace(newPhonekeys,"+86-",""));
        		}else {
        			// Other numbers only lose their plus signs, so "+44 20" becomes "44 20" in
        			// phone while newphone keeps the plus.
        			getModel().setValue("phone",StringUtils.replace(newPhonekeys,"+",""));
        		}
        	}
        }

    }
}
