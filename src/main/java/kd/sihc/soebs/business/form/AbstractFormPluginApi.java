/*
 * Declares the hooks a form plugin implements so that one operation checks permissions before the
 * real business operation runs. beforeCheckAuthor fills the check request. execCheckAuthor runs
 * that check and receives the platform's before-operation event. preAfterDoOperation names the
 * follow-up operation and how to report it. doOperationResult, updateOperationResult and
 * doRemoveFailRow then shape the outcome. Only execCheckAuthor and doOperationResult must be
 * implemented; the other four hooks do nothing by default.
 */
package kd.sihc.soebs.business.form;

import java.util.HashMap;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.ExecCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

/**
 * 表单插件“先用一个操作校验权限，校验通过后再执行真正业务操作”的钩子。
 * 子类在 beforeCheckAuthor / preAfterDoOperation 中填写事件参数；未填写时不做校验。
 */
public interface AbstractFormPluginApi {

    /**
     * 校验前：填写校验用的实体、操作和选中数据
     */
    default void beforeCheckAuthor(BeforeCheckAuthorEventArgs args) {
    }

    /**
     * Mandatory: the check to run is read from args.getBeforeCheckAuthorEventArgs(), next to the
     * platform's before-operation event.
     */
    void execCheckAuthor(ExecCheckAuthorEventArgs args, BeforeDoOperationEventArgs beforeDoOperationEventArgs);

    /**
     * 操作后：填写校验通过后要执行的业务操作及提示方式
     */
    default void preAfterDoOperation(PreAfterDoOperationEventArgs args) {
    }

    /**
     * Mandatory: receives the follow-up settings filled in by preAfterDoOperation together with
     * doNothingMap.
     */
    void doOperationResult(PreAfterDoOperationEventArgs args, HashMap<String, String> doNothingMap);

    /**
     * 调整操作结果（如提示文字）
     */
    default void updateOperationResult(OperationResult operationResult, String operateKey) {
    }

    /**
     * 去掉校验失败的数据行
     */
    default void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs args) {
    }
}
