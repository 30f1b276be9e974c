/*
 * Wraps the BeforeCheckAuthorEventArgs filled in earlier, so that execCheckAuthor can read the
 * entity, operation, ids and flags it has to check. The nested args stay null until set.
 */
package kd.sihc.soebs.business.form.events;

import java.util.EventObject;

/**
 * 执行权限校验事件
 */
public class ExecCheckAuthorEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    private BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs;

    public ExecCheckAuthorEventArgs(Object source) {
        super(source);
    }

    public BeforeCheckAuthorEventArgs getBeforeCheckAuthorEventArgs() {
        return beforeCheckAuthorEventArgs;
    }

    public void setBeforeCheckAuthorEventArgs(BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs) {
        this.beforeCheckAuthorEventArgs = beforeCheckAuthorEventArgs;
    }
}
