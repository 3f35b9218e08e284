// Stand-in for the host form runtime: a tab container.
package kd.bos.form.control;

import stub.Host;

public class Tab extends Control {
    public void activeTab(String tabPageKey) {
        Host.print("tab " + getKey() + ": " + tabPageKey);
    }
}
