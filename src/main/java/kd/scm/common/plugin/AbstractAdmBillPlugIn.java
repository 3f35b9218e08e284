// Common base of the admission bill plug-ins.
package kd.scm.common.plugin;

import kd.bos.bill.AbstractBillPlugIn;

public class AbstractAdmBillPlugIn extends AbstractBillPlugIn {
}
