/*
 * Base form plugin that runs a pre-check operation before a button's own operation and can chain a
 * follow-up business operation after it. beforeDoOperation lets beforeCheckAuthor name an entity,
 * operation key and ids, then runs that operation through the app's service or in-process. It
 * either cancels the button or caches a partial-failure result. afterDoOperation lets
 * preAfterDoOperation name a business operation, removes failed rows, and invokes that operation;
 * once it finishes, the cached result can be shown on the parent page. State between these calls
 * lives in the page cache as JSON, under the three prefixes below plus the page id.
 */
package kd.sihc.soebs.business.form;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.CoreMutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.service.operation.OperationService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.ExecCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;

/**
 * When rewriting the beforeDoOperation or afterDoOperation method in subclass form, need to call  super.beforeDoOperation
 * or  super.afterDoOperation method
 */
public abstract class SoeAbstractFormPlugin extends AbstractFormPlugin implements AbstractFormPluginApi
{
    private static final Log LOG = LogFactory.getLog(SoeAbstractFormPlugin.class);
    /**
     * Prefix for a cached pre-check OperationResult; the key adds the button's operate key and the
     * page id, so each button on each page has its own entry.
     */
    private static final String CACHE_OPERATION = "CACHE_OPERATION:";
    /**
     * Prefix for the map of operate keys that passed through execCheckAuthor; doOperationResult
     * chains the business operation only for keys in it.
     */
    private static final String CACHE_DO_NOTHING_MAP = "CACHE_DO_NOTHING_MAP:";
    /**
     * Prefix for the map from business operation key to the operate key that triggered it.
     */
    private static final String CACHE_BUS_OP_MAP = "CACHE_BUS_OP_MAP:";


    /**
     * With no complete target it returns without registering the button, so no business operation
     * is chained. With ignorePerm equal to "1" it registers the button but skips the check, so
     * chaining still happens.
     */
    @Override
    public void execCheckAuthor(ExecCheckAuthorEventArgs args,BeforeDoOperationEventArgs beforeDoOperationEventArgs)
    {
        BeforeCheckAuthorEventArgs eventArgs = args.getBeforeCheckAuthorEventArgs();
        OperateOption operateOption = eventArgs.getOperateOption();
        if (operateOption == null) {
            operateOption = OperateOption.create();
        }

        // 需要实体、操作和选中数据齐全才执行校验操作
        boolean hasOperationTarget = StringUtils.isNotEmpty(eventArgs.getEntityNumber()) &&
            StringUtils.isNotEmpty(eventArgs.getOperationKey()) && eventArgs.getIds() != null && eventArgs.getIds().length > 0;

        String ignorePerm = (String) getView().getFormShowParameter().getCustomParam("ignorePerm");
        if(!hasOperationTarget || "1".equals(ignorePerm)){
            if (hasOperationTarget) {
                putCacheDoNothing(beforeDoOperationEventArgs);
            }
            return ;
        }
        AbstractOperate operate = putCacheDoNothing(beforeDoOperationEventArgs);
        eventArgs.setCancel(false);

        String appId = getView().getFormShowParameter().getAppId();
        LOG.info("SoeAbstractFormPlugin.execCheckAuthor appId : {}",appId);
        OperationResult operationResult =null;
        // With an app id, the operation runs through that app's OperationService and comes back as
        // a serialized string. The two variables pass the intent-lock setting and the calling app.
        // Without an app id, it runs in-process.
        if (HRStringUtils.isNotEmpty(appId)) {
            operateOption.setVariableValue("isOpenIntentLocks", String.valueOf(CoreMutexHelper.isOpenIntentLocks()));
            operateOption.setVariableValue("currbizappid", appId);
            String resultStr = (String) DispatchServiceHelper.invokeBOSService(appId,
                OperationService.class.getSimpleName(), "invokeOperation", new Object[]{eventArgs.getOperationKey(), eventArgs.getEntityNumber(), eventArgs.getIds(), operateOption});
            operationResult = (OperationResult)DataEntitySerializer.deSerializerFromString(resultStr, OrmUtils.getDataEntityType(OperationResult.class));
        } else {
            operationResult = OperationServiceHelper.executeOperate(eventArgs.getOperationKey(), eventArgs.getEntityNumber(), eventArgs.getIds(), operateOption);
        }

        // With no result, the button is neither cancelled nor given a cached result, though it is
        // already registered in the do-nothing map.
        if(operationResult==null){
            LOG.warn("SoeAbstractFormPlugin.execCheckAuthor warning  operationResult : {}",operationResult);
            return ;
        }
        updateOperationResult(operationResult,operate.getOperateKey());
        operationResultHelper(beforeDoOperationEventArgs, operationResult,operate.getOperateKey(),args.getBeforeCheckAuthorEventArgs());


    }

    /**
     * Adds the operate key, mapped to itself, to this page's do-nothing map and writes the map
     * back; repeated clicks leave one entry.
     */
    private AbstractOperate putCacheDoNothing(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        String doNothingStr = getPageCache().get(CACHE_DO_NOTHING_MAP+getView().getPageId());
        AbstractOperate operate = (AbstractOperate)beforeDoOperationEventArgs.getSource();
        HashMap<String,String> doNothingMap = new HashMap(8);
        if(StringUtils.isNotEmpty(doNothingStr)){
            doNothingMap = SerializationUtils.fromJsonString(doNothingStr, HashMap.class);
        }
        if(!doNothingMap.containsKey(operate.getOperateKey()))
            doNothingMap.put(operate.getOperateKey(),operate.getOperateKey());
        getPageCache().put(CACHE_DO_NOTHING_MAP+getView().getPageId(),SerializationUtils.toJsonString(doNothingMap));
        return operate;
    }

    /**
     * Example: ids 1, 2, 3 with 1 and 2 succeeding give isSuccess false with two success ids, so
     * the result is cached and the button proceeds. If none succeed and isCancelShowAllFail is
     * false, the button is cancelled and the result shown. With isCancelShowAllFail set, the
     * result is cached even on full success.
     */
    private void operationResultHelper(BeforeDoOperationEventArgs beforeDoOperationEventArgs, OperationResult operationResult,String operateKey,BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs){
        LOG.info("SoeAbstractFormPlugin.operationResultHelper operationResult : {}",operationResult);

        boolean isSuccess = operationResult.isSuccess();
        List<Object> successPkIds = operationResult.getSuccessPkIds();

        // The entry from an earlier click is removed first, so a clean pass leaves no stale result
        // for removeFailRow or the parent page.
        String cacheKey = CACHE_OPERATION+operateKey+getView().getPageId();
        if(getPageCache().get(cacheKey) != null){
            getPageCache().remove(cacheKey);
        }

        // && binds tighter than ||, so this reads as (failed with some successes) or
        // isCancelShowAllFail.
        if(isSuccess==false && (successPkIds!=null && successPkIds.size()>0)
            || beforeCheckAuthorEventArgs.isCancelShowAllFail()){
            getPageCache().put(cacheKey,SerializationUtils.toJsonString(operationResult));
        }else if(!isSuccess){
            beforeDoOperationEventArgs.setCancel(true);
            getView().showOperationResult(operationResult);
        }
    }


    /**
     * The platform's handling runs first, then beforeCheckAuthor fills in the check target, and
     * only then is the check run. The button's own args are passed along so the check can cancel
     * it.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        BeforeCheckAuthorEventArgs beforeCheckAuthorEventArgs = new BeforeCheckAuthorEventArgs(this);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        beforeCheckAuthorEventArgs.setOption(operate);
        beforeCheckAuthor(beforeCheckAuthorEventArgs);

        ExecCheckAuthorEventArgs checkAuthorEventArgs = new ExecCheckAuthorEventArgs(this);
        checkAuthorEventArgs.setBeforeCheckAuthorEventArgs(beforeCheckAuthorEventArgs);
        execCheckAuthor(checkAuthorEventArgs,args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Read before preAfterDoOperation runs, so it reflects the state left by
        // beforeDoOperation.
        HashMap<String,String> doNothingMap = getCacheMap(CACHE_DO_NOTHING_MAP);
        PreAfterDoOperationEventArgs preAfterDoOperationEventArgs = new PreAfterDoOperationEventArgs(this);
        preAfterDoOperationEventArgs.setAfterDoOperationEventArgs(afterDoOperationEventArgs);
        preAfterDoOperation(preAfterDoOperationEventArgs);

        doOperationResult(preAfterDoOperationEventArgs,doNothingMap);
    }

    private void removeFailRow(AfterDoOperationEventArgs afterDoOperationEventArgs, String operationStr) {
        if (StringUtils.isNotEmpty(operationStr)) {
            OperationResult cacheOperationResult = SerializationUtils.fromJsonString(operationStr, OperationResult.class);
            doRemoveFailRow(cacheOperationResult, afterDoOperationEventArgs);
        }
    }

    /**
     * Example: button btnA is registered and the business key is save. On success, busOpMap gets
     * save→btnA, rows failed in btnA's cached result are removed, and save is invoked. When save
     * finishes, this method runs for save, and doReturnDataToParent may report btnA's cached
     * result.
     */
    @Override
    public void doOperationResult(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs, HashMap<String, String> doNothingMap) {
        AfterDoOperationEventArgs afterDoOperationEventArgs =  preAfterDoOperationEventArgs.getAfterDoOperationEventArgs();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if(operationResult==null) return ;

        updateOperationResult(operationResult,afterDoOperationEventArgs.getOperateKey());

        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // 部分失败控制是否显示部分失败提示框
        if((operationResult.isSuccess()==false && (successPkIds!=null && successPkIds.size()>0) && preAfterDoOperationEventArgs.isCancelShowTip()) ||preAfterDoOperationEventArgs.isExecAllFail()){
            operationResult.setSuccess(true);
            operationResult.setAllErrorInfo(Collections.emptyList());
            operationResult.setValidateResult(new ValidateResultCollection());
        }

        HashMap<String,String> busOpMap = getCacheMap(CACHE_BUS_OP_MAP);

        LOG.info("SoeAbstractFormPlugin.doOperationResult operationKey : {}",preAfterDoOperationEventArgs.getOperationKey());
        if(operationResult.isSuccess() && // 成功
            doNothingMap.containsKey(afterDoOperationEventArgs.getOperateKey()) && // 需要勾选数据的按钮
            StringUtils.isNotEmpty(preAfterDoOperationEventArgs.getOperationKey())){// 校验成功需要执行的业务操作

            // The first operate key recorded for a business key is kept.
            if(busOpMap.containsKey(preAfterDoOperationEventArgs.getOperationKey()) == false){
                busOpMap.put(preAfterDoOperationEventArgs.getOperationKey(),afterDoOperationEventArgs.getOperateKey());
            }

            if (doNothingMap.containsKey(afterDoOperationEventArgs.getOperateKey())) {
                String operationStr = getPageCache().get(CACHE_OPERATION + afterDoOperationEventArgs.getOperateKey() + getView().getPageId());
                removeFailRow(afterDoOperationEventArgs, operationStr);
            }
            // Saved before invokeOperation because the invoked operation's own pass reads this map
            // from the page cache.
            getPageCache().put(CACHE_BUS_OP_MAP+getView().getPageId(),SerializationUtils.toJsonString(busOpMap));
            getView().invokeOperation(preAfterDoOperationEventArgs.getOperationKey());
        }

        doReturnDataToParent(preAfterDoOperationEventArgs,busOpMap);
    }

    /**
     * Acts only on the pass for the business operation itself, when its operate key equals the
     * business key, it succeeded, and isShowPartFailReason is set. busOpMap leads back to the
     * triggering button and its cached pre-check result.
     */
    private void doReturnDataToParent(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs,HashMap<String,String> busOpMap) {
        AfterDoOperationEventArgs afterDoOperationEventArgs = preAfterDoOperationEventArgs.getAfterDoOperationEventArgs();
        if(preAfterDoOperationEventArgs.getOperationKey().equals(afterDoOperationEventArgs.getOperateKey()) && // 到达终点需要返回父页面结果
            afterDoOperationEventArgs.getOperationResult().isSuccess() && // 成功
            preAfterDoOperationEventArgs.isShowPartFailReason()){ // 校验成功后还有部分失败，但是不需要在当前页面显示

            String doNothingKey = busOpMap.get(afterDoOperationEventArgs.getOperateKey());

            // If nothing was cached for that button, returnDateToParent does nothing.
            String operationStr = getPageCache().get(CACHE_OPERATION + doNothingKey + getView().getPageId());

            returnDateToParent(afterDoOperationEventArgs, operationStr);


        }
    }


    private void returnDateToParent(AfterDoOperationEventArgs afterDoOperationEventArgs, String operationStr) {
        if(StringUtils.isNotEmpty(operationStr)){
            OperationResult cacheOperationResult = SerializationUtils.fromJsonString(operationStr, OperationResult.class);

            //清空此次操作要执行的操作
            Object source = afterDoOperationEventArgs.getSource();
            if(source instanceof  DefaultEntityOperate){
                DefaultEntityOperate defaultEntityOperate = (DefaultEntityOperate)source;
                defaultEntityOperate.initialize(Maps.newHashMapWithExpectedSize(0));
            }

            // The parent view is fetched without its plugins; the result is shown on it, and
            // sendFormAction sends that view's actions from this one.
            IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            parentView.showOperationResult(cacheOperationResult);
            getView().sendFormAction(parentView);
        }
    }

    /**
     * Loads the map stored under preKey plus the page id, or a new empty map when none is stored;
     * changes to it persist only if written back.
     */
    private HashMap<String,String> getCacheMap(String preKey){
        String busOpStr = getPageCache().get(preKey+getView().getPageId());
        HashMap<String,String>  busOpMap ;
        if(StringUtils.isNotEmpty(busOpStr)){
            busOpMap = SerializationUtils.fromJsonString(busOpStr, HashMap.class);
        }else{
            busOpMap = new HashMap(8);
        }
        return busOpMap;
    }
}
