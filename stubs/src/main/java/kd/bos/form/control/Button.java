// Stand-in for the host form runtime: a button.
package kd.bos.form.control;

public class Button extends Control {
}
