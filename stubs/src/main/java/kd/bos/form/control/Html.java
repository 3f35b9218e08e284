// Stand-in for the host form runtime: a panel that shows HTML content.
package kd.bos.form.control;

import stub.Host;

public class Html extends Control {
    public void setContent(String content) {
        Host.print("html " + getKey() + ": " + content);
    }
}
