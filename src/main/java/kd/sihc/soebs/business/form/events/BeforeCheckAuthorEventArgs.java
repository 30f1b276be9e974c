/*
 * Carries a permission-check request: the entity number, operation key, selected row ids and
 * operate option to check with. It also has two flags, cancel and cancelShowAllFail, which are
 * both false until a plugin sets them.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.AbstractOperate;

/**
 * 权限校验前事件：校验用的实体、操作、选中数据；实体/操作/数据不全时不校验
 */
public class BeforeCheckAuthorEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so serializing the event skips the platform option object, and after default
     * deserialization this field is null.
     */
    private transient OperateOption operateOption;

    private String entityNumber;

    private String operationKey;

    /**
     * Selected primary keys; setIds keeps the caller's array reference, so later changes to that
     * array show through here.
     */
    private Object[] ids;

    private boolean cancel;

    private boolean cancelShowAllFail;

    /**
     * EventObject throws IllegalArgumentException when source is null, so a source must always be
     * supplied.
     */
    public BeforeCheckAuthorEventArgs(Object source) {
        super(source);
    }

    /**
     * Copies the option out of the given operate; a null operate clears the stored option instead
     * of throwing.
     */
    public void setOption(AbstractOperate operate) {
        this.operateOption = operate == null ? null : operate.getOption();
    }

    public OperateOption getOperateOption() {
        return operateOption;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public Object[] getIds() {
        return ids;
    }

    public void setIds(Object[] ids) {
        this.ids = ids;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancelShowAllFail() {
        return cancelShowAllFail;
    }

    public void setCancelShowAllFail(boolean cancelShowAllFail) {
        this.cancelShowAllFail = cancelShowAllFail;
    }
}
