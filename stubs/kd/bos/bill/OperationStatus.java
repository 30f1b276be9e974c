// Stand-in for the Kingdee Cosmic platform: edit status of a form.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW(0), VIEW(1), EDIT(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
