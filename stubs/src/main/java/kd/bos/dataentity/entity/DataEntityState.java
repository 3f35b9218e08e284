// Stand-in for the host platform's per-object change state.
package kd.bos.dataentity.entity;

public class DataEntityState {
    public void setBizChanged(int ordinal, boolean changed) {
    }
}
