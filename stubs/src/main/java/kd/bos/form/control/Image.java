// Stand-in for the host form runtime: an image.
package kd.bos.form.control;

import stub.Host;

public class Image extends Control {
    public void setUrl(String url) {
        Host.print("image " + getKey() + ": " + url);
    }
}
