// Stand-in for the host form runtime: a progress bar; the client polls a started bar, which raises its progress event.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgressListener;
import stub.Host;

public class ProgressBar extends Control {
    private final List<ProgressListener> listeners = new ArrayList<>();
    private final Set<String> started;

    public ProgressBar(Set<String> started) {
        this.started = started;
    }

    public void addProgressListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started.add(getKey());
        Host.print("started: " + getKey());
    }

    public void stop() {
        started.remove(getKey());
        Host.print("stopped: " + getKey());
    }

    /** One poll of the client: each listener sees the event, and the bar shows the progress it set. */
    public void poll() {
        ProgressEvent evt = new ProgressEvent(this);
        for (ProgressListener l : new ArrayList<>(listeners)) {
            l.onProgress(evt);
        }
        if (started.contains(getKey())) {
            Host.print("progress " + getKey() + ": " + evt.getProgress() + "%");
        }
    }
}
