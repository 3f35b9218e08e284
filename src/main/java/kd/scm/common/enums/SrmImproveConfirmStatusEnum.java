// Confirm status values of improvement bills.
package kd.scm.common.enums;

public enum SrmImproveConfirmStatusEnum {
    /**
     * Each constant carries a one-letter code returned by getVal; the letters run A to C in
     * declaration order.
     */
    TODO("A"), IMPROVING("B"), IMPROVE_REJECT("C");

    private final String val;

    SrmImproveConfirmStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
