// Stand-in for the host form runtime: kinds of message.
package kd.bos.form;

public enum MessageTypes {
    Default, Permission
}
