/*
 * Shows a contact phone, but only on the registration status layout. It fetches one portal
 * component configuration that is enabled and in status C, reads the phone of its bottom
 * component, and writes it into the phonevalue label. If no configuration matches or the phone is
 * empty, the label is left untouched.
 */
package kd.scm.adm.formplugin.edit;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AdmRegisterStatusEditPlugin extends AbstractBasePlugIn {
	
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String formId = formShowParameter.getFormId();
		if (StringUtils.equals("adm_registerstatus_layout", formId)) {
			QFilter qFilter = new QFilter("enable", "=", "1");
			qFilter.and(new QFilter("status", "=", "C"));
			// 底部信息
			DynamicObject compconfigs = QueryServiceHelper.queryOne("srm_portal_compconfig", "id,bottomcomp.phone",new QFilter[] { qFilter });
			if (compconfigs != null) {
				String phone = compconfigs.getString("bottomcomp.phone");
				if (StringUtils.isNotEmpty(phone)) {
					Label label = this.getView().getControl("phonevalue");
					label.setText(phone);
				}
			}
		}
	}

}
