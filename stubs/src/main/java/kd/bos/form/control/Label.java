// Stand-in for the host form runtime: a label.
package kd.bos.form.control;

import stub.Host;

public class Label extends Control {
    public void setText(String text) {
        Host.print("label " + getKey() + ": " + text);
    }
}
