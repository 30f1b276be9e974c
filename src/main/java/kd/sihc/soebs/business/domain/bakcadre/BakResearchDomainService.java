/*
 * Fills in and maintains a research-plan form: it sets the issuing unit (beloworg) to the current
 * user's primary company if the user has permission on it, then fills the replanentry rows with
 * that unit's sub-organizations the user is permitted to see. When beloworg changes after rows
 * exist, changedBelowOrg asks for confirmation, and callBackClearAdminOrg then either rebuilds the
 * rows or restores the old unit. Two page-cache keys carry state between these calls, so that the
 * restore does not prompt again. Separate helpers list a stored plan's rows outside the user's
 * permitted orgs and order rows or org records by the length of their structure long number.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.SihcHRMPOrgService;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;

public class BakResearchDomainService  extends HRBaseServiceHelper {
    private static final Log LOG = LogFactory.getLog(BakResearchDomainService.class);
    /**
     * Callback id given to the confirm box raised by changedBelowOrg.
     */
    public static final String  CHANGE_BELOW_ORG_CALL_BACK = "CHANGE_BELOW_ORG_CALL_BACK";
    /**
     * Page-cache flag set just before beloworg is restored on Cancel, so the change event fired by
     * that restore skips the confirm box; changedBelowOrg removes it afterwards.
     */
    private static final String ROLLBACK_ADMINORG_CACHE = "ROLLBACK_ADMINORG_CACHE";
    /**
     * Page-cache slot for the previous beloworg id as a string, written before the confirm box and
     * read back on Cancel.
     */
    private static final String ADMINORG_OLD_VALUE_CACHE = "ADMINORG_OLD_VALUE_CACHE";
    /**
     * Shared helper for reading admin-org records in queryAdminOrgByIds.
     */
    private static  final HRBaseServiceHelper ADMORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /**
     * Binds the inherited query helpers to the research-plan entity, which checkAdminOrgPower
     * reads through queryOne.
     */
    public BakResearchDomainService() {
        super("soebs_researchplan");
    }

    public BakResearchDomainService(String entityName) {
        super(entityName);
    }

    /**
     *
     * 新增初始化带出下发单位为当前人事范围主管机构
     *
     */

    public void initBelowOrg(IFormView view) {
        // 获取页面下发单位
        Object belowOrg = view.getModel().getValue("beloworg");
        if (!HRObjectUtils.isEmpty(belowOrg)) {
            // 页面单位不为空
            return;
        }
        // The lookup reports a Boolean under success and, on success, a map under data holding the
        // person id; any other data shape ends the method without setting beloworg.
        Map<String, Object> personModelMap = SihcIHSPMService.getPersonModelId();
        LOG.info("BakResearchDomainService.initBelowOrg success: {}",personModelMap.get("success"));
        if ((Boolean) personModelMap.get("success")) {
            Object data = personModelMap.get("data");
            if (!(data instanceof Map)) {
                return;
            }
            Long personId = (Long) ((Map<?, ?>) data).get("person");
            LOG.info("BakResearchDomainService.initBelowOrg personId: {}",personId);
            // Primary employment record of that person; its company_id is the candidate value for
            // beloworg.
            Map<String, Object> primaryEmpPosOrgRelMap = AppointExternalService.queryPrimaryEmpposorgrel(personId);
            LOG.info("BakResearchDomainService.initBelowOrg company_id: {}",primaryEmpPosOrgRelMap!=null?primaryEmpPosOrgRelMap.get("company_id"):"");
            String appId = view.getFormShowParameter().getAppId();
            // 利用调用hr提供的权限服务获取当前操作人有权限的业务对象的权限过滤服务
            Object[] params = {RequestContext.get().getCurrUserId(), appId, view.getFormShowParameter().getFormId(), "47150e89000000ac","beloworg", new HashMap()};
            // Permission query for the beloworg field of this form; the result carries an all-org
            // flag and a list of permitted org ids.
            AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
            LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}",authorizedAdminOrgs);
            List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
            // beloworg is set only when the primary record exists and the user has all-org
            // permission or company_id is in the permitted list. Example: permitted ids 10 and 20
            // with company_id 20 set beloworg to 20; company_id 30 leaves it empty.
            if (primaryEmpPosOrgRelMap != null && (authorizedAdminOrgs.isHasAllOrgPerm() ||
                    (!userAdminOrgIdList.isEmpty() && userAdminOrgIdList.contains(Long.parseLong(primaryEmpPosOrgRelMap.get("company_id").toString()))))) {
                view.getModel().setValue("beloworg", primaryEmpPosOrgRelMap.get("company_id"));
            }
        }

    }

    /**
     *
     * 下发单位发生变化时带出调研范围
     *
     */

    public void initAdminOrg(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // Returns without changes when no issuing unit is chosen.
        DynamicObject belowOrgObj = dataEntity.getDynamicObject("beloworg");
        if (belowOrgObj == null) {
            return;
        }
        LOG.info("BakResearchDomainService.initAdminOrg org : {}", belowOrgObj.getLong("id"));
        // Each map returned for the sub-organizations of the issuing unit is read below for orgId
        // and structLongNumber.
        List<Map<String, Object>> orgList = SihcHRMPOrgService.batchQuerySubOrg(Collections.singletonList(belowOrgObj.getLong("id")), null, 1);
        LOG.info("BakResearchDomainService.initAdminOrg orgList : {}", orgList);
        String appId = view.getFormShowParameter().getAppId();
        // 利用调用hr提供的权限服务获取当前操作人有权限的业务对象的权限过滤服务
        Object[] params = {RequestContext.get().getCurrUserId(), appId, view.getFormShowParameter().getFormId(), "47150e89000000ac", "adminorg", new HashMap()};
        // Same permission query as in initBelowOrg, but for the adminorg field of the entry rows.
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}",authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        LOG.info("BakResearchDomainService.initAdminOrg userAdminOrgIdList size : {}", userAdminOrgIdList!=null?userAdminOrgIdList.size():0);
        if (orgList != null && !orgList.isEmpty() && userAdminOrgIdList != null) {
            // Orders sub-orgs by the length of structLongNumber, shortest first: a number of
            // length 6 comes before one of length 10, and equal lengths keep their query order
            // because List.sort is stable.
            orgList.sort((map1, map2) -> {
                int orgNumberLength_1 = map1.get("structLongNumber").toString().length();
                int orgNumberLength_2 = map2.get("structLongNumber").toString().length();
                return Integer.compare(orgNumberLength_1, orgNumberLength_2);
            });
            // Counts only rows actually created, so each setValue targets the row just added;
            // starting at 0 matches only an empty replanentry, and both callers in this class
            // clear it first.
            int indexFlag = 0;
            for (Map<String, Object> orgItemMap : orgList) {
                // A sub-org gets a row when its id is permitted or the user has all-org
                // permission; others are skipped without a gap in the row index.
                if (userAdminOrgIdList.contains(Long.parseLong(orgItemMap.get("orgId").toString())) || authorizedAdminOrgs.isHasAllOrgPerm()) {
                    // 创建新分录
                    view.getModel().createNewEntryRow("replanentry");
                    view.getModel().setValue("adminorg", orgItemMap.get("orgId"), indexFlag++);
                }
            }
            // Marks the model unchanged, so the automatic fill does not count as a user edit.
            view.getModel().setDataChanged(false);
        }

    }

    /**
     * Handles the answer to the confirm box from changedBelowOrg: Yes clears all entry rows and
     * rebuilds them for the new beloworg; Cancel restores the saved id; any other result changes
     * nothing.
     */
    public void callBackClearAdminOrg(IFormView view, MessageBoxClosedEvent messageBoxClosedEvent) {
        if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
            // 清空分录，并重新带出
            view.getModel().deleteEntryData("replanentry");
            initAdminOrg(view);
        } else if ("Cancel".equals(messageBoxClosedEvent.getResultValue())) {
            // The flag must be in place before setValue, because restoring beloworg fires the
            // change handler again and that handler reads the flag to skip the prompt.
            view.getPageCache().put(ROLLBACK_ADMINORG_CACHE, "rollBack");
            // 回退为旧值
            view.getModel().setValue("beloworg", view.getPageCache().get(ADMINORG_OLD_VALUE_CACHE));
        }
    }

    /**
     *
     * 下发单位值前端校验
     *
     */

    public void changedBelowOrg(IFormView view, PropertyChangedArgs args) {
        // Only the first entry of the change set is read.
        Object oldValue = args.getChangeSet()[0].getOldValue();
        // A non-null adminorg is taken as a sign that rows already exist and would be lost by the
        // change.
        Object adminOrg = view.getModel().getValue("adminorg");
        String rollbackAdminOrg = view.getPageCache().get(ROLLBACK_ADMINORG_CACHE);
        // Three paths: rows exist and this is a user change, so the old id is saved and
        // confirmation is asked; no adminorg, so rows are cleared and rebuilt at once; rows exist
        // but this is the Cancel restore, so nothing is asked.
        if (adminOrg != null && rollbackAdminOrg == null) {
            String orgId = oldValue!=null? ((DynamicObject) oldValue).getString("id"):"0";
            view.getPageCache().put(ADMINORG_OLD_VALUE_CACHE,orgId);
            view.showConfirm(
                    ResManager.loadKDString("下发单位发生变化，将清除已添加的调研范围及调研人员，请确认是否继续操作？",
                            "BakResearchDomainService_0", "sihc-soebs-business"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHANGE_BELOW_ORG_CALL_BACK));
        }else if (adminOrg == null) {
            view.getModel().deleteEntryData("replanentry");
            initAdminOrg(view);
        }
        // Removing the flag after the restore lets the next user change prompt again.
        if (rollbackAdminOrg != null){
            view.getPageCache().remove(ROLLBACK_ADMINORG_CACHE);
        }
    }

    /**
     *
     * 校验调入机构权限状态
     *
     */
    public List<DynamicObject> checkAdminOrgPower(long pkId, String appId) {
        // Id 0, a missing plan or a plan with no entry rows all give an empty list, meaning no row
        // lacks permission.
        if (pkId == 0L){
            return Collections.emptyList();
        }
        DynamicObject researchPlanObj = queryOne(pkId);
        if (researchPlanObj == null) {
            return Collections.emptyList();
        }
        DynamicObjectCollection orgPlanEntry = researchPlanObj.getDynamicObjectCollection("replanentry");
        if (orgPlanEntry.isEmpty()) {
            return Collections.emptyList();
        }
        LOG.info("BakResearchDomainService.checkAdminOrgPower appId : {} ",appId);
        // 利用调用hr提供的权限服务获取当前操作人有权限的业务对象的权限过滤服务
        Object[] params = {RequestContext.get().getCurrUserId(), appId, "soebs_researchplan", "47150e89000000ac", "adminorg", new HashMap()};
        // No view is available here, so the form id is fixed to soebs_researchplan.
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}",authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        // Collects whole entry rows whose adminorg id is not permitted; all-org permission leaves
        // the list empty. Example: permitted id 10 with rows for adminorg 10 and 30 returns only
        // the row for 30.
        List<DynamicObject> noPermOrgList = new ArrayList<>(orgPlanEntry.size());
        for (DynamicObject orgObj : orgPlanEntry) {
            if (!userAdminOrgIdList.contains(orgObj.getLong("adminorg.id"))
                    && !authorizedAdminOrgs.isHasAllOrgPerm()){
                noPermOrgList.add(orgObj);
            }
        }
        return noPermOrgList;
    }

    /**
     * Sorts the entry rows in place on the data entity by structure long number length, shortest
     * first, the same order initAdminOrg uses when creating rows.
     */
    public void sortReplanEntry(IFormView view) {
        // 根据调入机构长编码的长度排序
        view.getModel().getDataEntity().getDynamicObjectCollection("replanentry").sort((dy1, dy2) -> {
            int orgNumberLength_1 = dy1.get("adminorg.structlongnumber").toString().length();
            int orgNumberLength_2 = dy2.get("adminorg.structlongnumber").toString().length();
            return Integer.compare(orgNumberLength_1, orgNumberLength_2);
        });
    }

    /**
     * Returns current-version records with datastatus 1 among the given ids, reading only
     * structlongnumber and id, shortest structlongnumber first; ids with no matching record are
     * simply absent, and null comes back if the query gives no array.
     */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> ids) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("id", "in", ids));
        qFilter.and(new QFilter("datastatus","=","1"));
        DynamicObject[] longNumberDys = ADMORG_HELPER.queryOriginalArray("structlongnumber,id",qFilter.toArray());
        if (longNumberDys != null){
        return Arrays.stream(longNumberDys).sorted(Comparator.comparing(dy -> dy.getString("structlongnumber").length(),
                Comparator.naturalOrder())).collect(Collectors.toList());
        }else {
            return null;
        }
    }

}
