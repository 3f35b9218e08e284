// Stand-in for the host form runtime: an F7 that was answered.
package kd.bos.form.field.events;

public class AfterF7SelectEvent {
}
