// Audit status values of supplier registrations and suppliers.
package kd.scm.common.enums;

public enum SrmSupplierStatusEnum {
    INITIAL("A"), SUBMIT("B"), AUDIT("C"), UNAUDIT("D");

    private final String value;

    SrmSupplierStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
