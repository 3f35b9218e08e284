// Bill status values of the billstatus combo.
package kd.scm.common.enums;

public enum BillStatusEnum {
    SAVE("A"), AUDIT("C"), CANCELED("D");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
