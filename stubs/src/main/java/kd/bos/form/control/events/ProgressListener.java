// Stand-in for the host form runtime: the listener of a progress bar.
package kd.bos.form.control.events;

public interface ProgressListener {
    void onProgress(ProgressEvent evt);
}
