// Stand-in for the host form runtime: a custom control that takes data; a picture it is given is written to a file the user can open.
package kd.bos.ext.form.control;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import kd.bos.form.control.Control;
import stub.Host;

public class CustomControl extends Control {
    public void setData(Object data) {
        String url = String.valueOf(((Map<?, ?>) data).get("text"));
        try {
            Path file = Files.createTempFile(getKey() + "-", "." + url.substring("data:image/".length(), url.indexOf(';')));
            Files.write(file, Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1)));
            Host.print("custom " + getKey() + ": picture " + file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
