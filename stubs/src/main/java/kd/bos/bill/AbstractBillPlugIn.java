// Stand-in for the host form runtime: base of bill plug-ins.
package kd.bos.bill;

import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {
    }
}
