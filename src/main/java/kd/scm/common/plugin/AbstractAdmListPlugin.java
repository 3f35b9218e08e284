// Common base of the admission list plug-ins.
package kd.scm.common.plugin;

import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractAdmListPlugin extends AbstractListPlugin {
}
