/*
 * Holds what preAfterDoOperation fills in: the follow-up operation key and the flags for tips and
 * failure handling. It also holds the platform's after-operation event for the same action.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 操作完成后事件：校验通过后要执行的业务操作（operationKey，默认空串）及提示方式
 */
public class PreAfterDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a serialized copy loses the platform event and its getter then returns null.
     */
    private transient AfterDoOperationEventArgs afterDoOperationEventArgs;

    /**
     * Never null: it starts as the empty string and the setter maps null back to it, so callers
     * can test isEmpty() without a null check.
     */
    private String operationKey = "";

    /**
     * All three flags are primitives that start false, so none of their behaviours apply unless a
     * plugin sets them.
     */
    private boolean cancelShowTip;

    private boolean execAllFail;

    private boolean showPartFailReason;

    public PreAfterDoOperationEventArgs(Object source) {
        super(source);
    }

    public AfterDoOperationEventArgs getAfterDoOperationEventArgs() {
        return afterDoOperationEventArgs;
    }

    public void setAfterDoOperationEventArgs(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        this.afterDoOperationEventArgs = afterDoOperationEventArgs;
    }

    public String getOperationKey() {
        return operationKey;
    }

    /**
     * Example: setOperationKey(null) leaves getOperationKey() returning "" rather than null.
     */
    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey == null ? "" : operationKey;
    }

    public boolean isCancelShowTip() {
        return cancelShowTip;
    }

    public void setCancelShowTip(boolean cancelShowTip) {
        this.cancelShowTip = cancelShowTip;
    }

    public boolean isExecAllFail() {
        return execAllFail;
    }

    public void setExecAllFail(boolean execAllFail) {
        this.execAllFail = execAllFail;
    }

    public boolean isShowPartFailReason() {
        return showPartFailReason;
    }

    public void setShowPartFailReason(boolean showPartFailReason) {
        this.showPartFailReason = showPartFailReason;
    }
}
