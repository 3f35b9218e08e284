// Stand-in for the host form runtime: kinds of confirm.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
