/*
 * Static helpers for the backup cadre forms. They turn sets of boolean flags into one localized,
 * comma-joined label, and they handle empty field values in a form view, either by adding a "-"
 * label into a container or by hiding a control, both decided by the shared isNull check. They
 * also take and release a MutexHelper lock on a record. handleRoleModifyLock takes the "modify"
 * lock and reports a failure to the user; releaseLock later frees the locks held by the same view.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;

/**
 * @desc 后备干部通用工具类
 */
public class BakCadreComUtils {

    /**
     * 日志类
     */
    private static final Log logger = LogFactory.getLog(BakCadreComUtils.class);
    /**
     * 转换调研类型
     *
     * @param researchmeet   调研会议
     * @param researchtalk   调研谈话
     * @param personfilereview 个人档案审核
     * @return 调研类型
     */
    public static String transResearchType(boolean researchmeet,boolean researchtalk,boolean personfilereview){
        // The order of the checks below fixes the order of the labels in the result.
        List<String> typeStrs = new ArrayList<>(3);
        // 调研会议
        if(researchmeet){
            typeStrs.add(ResManager.loadKDString("调研会议","BakcadreComUtils_0","sihc-soebs-business",new Object[0]));
        }
        // 调研谈话
        if(researchtalk){
            typeStrs.add(ResManager.loadKDString("调研谈话","BakcadreComUtils_1","sihc-soebs-business",new Object[0]));
        }
        // 个人档案审核
        if(personfilereview){
            typeStrs.add(ResManager.loadKDString("个人档案审核","BakcadreComUtils_2","sihc-soebs-business",new Object[0]));
        }
        // For example, researchmeet and personfilereview true gives "调研会议，个人档案审核", joined with a
        // full-width comma; all three false gives "-".
        return typeStrs.size() > 0 ? String.join("，",typeStrs) : "-";
    }

    /**
     * 转换报表检查
     *
     * @param baktraininfo   培养情况
     * @param bakrecominfo   推荐情况；
     * @param bakapply       后备干部申请表
     * @param baksurvey      后备调研信息
     * @return 报表检查项
     */
    public static String transReportInsp(boolean baktraininfo,boolean bakrecominfo,boolean bakapply,boolean baksurvey){
        // Four flags can add four labels; the list grows past its initial capacity of 3 if needed.
        List<String> typeStrs = new ArrayList<>(3);

        // 培养情况；
        if(baktraininfo){
            typeStrs.add(ResManager.loadKDString("培养情况","BakcadreComUtils_3","sihc-soebs-business",new Object[0]));
        }
        // 推荐情况；
        if(bakrecominfo){
            typeStrs.add(ResManager.loadKDString("推荐情况","BakcadreComUtils_4","sihc-soebs-business",new Object[0]));
        }
        // 后备干部申请表；
        if(bakapply){
            typeStrs.add(ResManager.loadKDString("后备干部申请表","BakcadreComUtils_5","sihc-soebs-business",new Object[0]));
        }
        // 后备调研信息；
        if(baksurvey){
            typeStrs.add(ResManager.loadKDString("后备调研信息","BakcadreComUtils_6","sihc-soebs-business",new Object[0]));
        }
        // Joined the same way as transResearchType, with "-" when no flag is set.
        return typeStrs.size() > 0 ? String.join("，",typeStrs) : "-";
    }

    /**
     * 处理空值
     *
     * @param view  视图
     * @param flexkey  容器key
     * @param value  赋值
     */
    public static void handleNullValue1(IFormView view,String flexkey, Object value){
        // Nothing is added when the value is non-empty, so the container keeps its existing
        // controls.
        if(isNull(value)){
            //值为空时，新建标签来显示“-”
            Container container = (Container) view.getControl(flexkey);
            //新建标签
            LabelAp label = new LabelAp();
            // The id is derived from the container key, e.g. flexkey "flexname" gives
            // "labelflexname". It is used as both id and key.
            String id = "label" + flexkey;
            label.setId(id);
            label.setKey(id);
            label.setName(new LocaleString("-"));
            label.setParentId(flexkey);
            label.setShrink(0);
            //获取标签map
            List<Map<String, Object>> items = new ArrayList<>();
            // createControl turns the label metadata into the map description that
            // container.addControls expects.
            items.add(label.createControl());
            container.addControls(items);
        }
    }

    /**
     * 处理空值
     *
     * @param view  视图
     * @param flexkey  容器key
     * @param value  赋值
     */
    public static void handleNullValue2(IFormView view,String flexkey, Object value){
        // The control is visible exactly when the value is not empty by the isNull rules.
        view.setVisible(!isNull(value),flexkey);
    }

    /**
     * 是否为空，包括null、空字符串、多语言值为空以及MulBasedataDynamicObjectCollection中size为0的情况
     */
    private static boolean isNull(Object value) {
        // The checks are independent, and any match sets the result to true. A String of only
        // spaces has non-zero length and counts as non-empty.
        boolean isNull = false;
        if (Objects.isNull(value)) {
            isNull = true;
        }
        if (value instanceof MulBasedataDynamicObjectCollection && ((MulBasedataDynamicObjectCollection) value).size() == 0) {
            isNull = true;
        }
        if (value instanceof String && ((String) value).length() == 0) {
            isNull = true;
        }
        // A multi-language value is empty when its text for the current locale is null or has
        // length zero.
        if (value instanceof OrmLocaleValue
                && (((OrmLocaleValue) value).getLocaleValue() == null
                || ((OrmLocaleValue) value).getLocaleValue().length() == 0)) {
            isNull = true;
        }
        return isNull;
    }

    /**
     * 处理角色（修改）的互斥
     *
     * @param pkId 主键ID
     * @param view 视图
     * @return true为成功，false为失败
     */
    public static boolean handleRoleModifyLock(String pkId,String entityName, IFormView view){
        // The operation key is always "modify", so only that operation's lock is taken.
        return handleLock(pkId,entityName, view, "modify");
    }
    /**
     * 释放互斥
     *
     * @param formView   formView
     * @return boolean
     */
    public static boolean releaseLock(IFormView formView) {
        // Call this after handleRoleModifyLock succeeded, using the same view, so the record is
        // not left locked.
        return MutexHelper.release(formView);
    }
    /**
     * 处理锁
     *
     * @param pkId 主键ID
     * @param view 视图
     * @return true为成功，false为失败
     */
    private static boolean handleLock(String pkId,String entityName, IFormView view, String operationKey) {
        StringBuilder errMsg = new StringBuilder();
        // MutexHelper fills errMsg with the reason when the lock cannot be taken.
        boolean result = MutexHelper.require(view, entityName, pkId, operationKey, true, errMsg);
        if (!result) {
            // Shows the reason so the user knows why the action was refused; the caller still gets
            // false.
            view.showTipNotification(errMsg.toString());
        }
        return result;
    }
}
