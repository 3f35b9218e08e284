// Stand-in for the host form runtime: answer of a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
