// Stand-in for the host form runtime: a custom control that takes data.
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import stub.Host;

public class CustomControl extends Control {
    public void setData(Object data) {
        String text = String.valueOf(data instanceof Map ? ((Map<?, ?>) data) : data);
        Host.print("custom " + getKey() + ": " + (text.length() > 120 ? text.substring(0, 120) + "..." : text));
    }
}
