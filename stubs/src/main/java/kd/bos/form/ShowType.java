// Stand-in for the host form runtime: how a form is shown.
package kd.bos.form;

public enum ShowType {
    InCurrentForm, Modal, NewWindow, NewBrowserPage, MainNewTabPage, InContainer
}
