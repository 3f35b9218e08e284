// Stand-in for the host form runtime: status a bill opens in.
package kd.bos.bill;

public enum BillOperationStatus {
    EDIT, VIEW
}
