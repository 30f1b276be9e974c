/*
 * Handles cadre CV records: archiving a copy with a permanent print URL, reading the head portrait
 * of the non-archived CV, and opening a print preview tab. In both onFileCadreCV and preview, the
 * resume view config value "0" or "1" selects one of two print template ids. The domain service,
 * print template service and entity helper are static and shared by all calls.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.util.Date;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soebs.business.application.external.PrintTemplateService;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;
import kd.sihc.soebs.business.domain.cadrecv.impl.CadreCVDomainServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.PageUtils;

public class CadreCVApplicationService {

    private static final Log log = LogFactory.getLog(CadreCVApplicationService.class);
    private static final CadreCVDomainService cadreCVDomainService = ServiceFactory.getService(CadreCVDomainServiceImpl.class);
    private static final PrintTemplateService printTemplateService = ServiceFactory.getService(PrintTemplateService.class);
    /**
     * Bound to entity soebs_cadrecv; used for the direct loads in cadreCvHeadPortraitQuery and
     * preview.
     */
    private static final HRBaseServiceHelper SOEBS_CADRECV_SERVICE_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    //归档
    public void onFileCadreCV(Long cadreCVId, String name, String number, String description, String pageId) {
        DynamicObject cadreCV = cadreCVDomainService.getCadreCVById(cadreCVId);
        // 1、查询当前干部简历数据
        // 2、生成一条归档干部简历数据
        // 3、拷贝当前简历数据至归档简历数据
        DynamicObject onFileCadreCV = cadreCVDomainService.generateEmptyDynamicObject();
        // Everything is copied first, so the sets below overwrite copied values with the archive's
        // own name, number, audit fields and flags.
        HRDynamicObjectUtils.copy(cadreCV, onFileCadreCV);
        onFileCadreCV.set("name", name);
        onFileCadreCV.set("number", number);
        onFileCadreCV.set("description", description);
        onFileCadreCV.set("createtime", new Date());
        onFileCadreCV.set("creator", RequestContext.get().getCurrUserId());
        onFileCadreCV.set("enable", "1");
        // Marks the copy as archived; cadreCvHeadPortraitQuery filters on isarversion false, so
        // archived copies are never its source.
        onFileCadreCV.set("isarversion", "1");
        // 4、添加归档版打印模板URL及打印模板信息
        String cadreCVViewVersion = cadreCV.getString("resumeviewconf");
        // Any view config other than "0" or "1" leaves both values empty, and they are passed on
        // as is.
        String fileName = "";
        String printTplId = "";
        if ("0".equals(cadreCVViewVersion)) {
            // The person's fullname fills the %s of the localized file name.
            fileName = String.format(ResManager.loadKDString("1999年版干部履历表%s" + ".pdf", "CadreCVApplicationService_0", "sihc-soebs-business",
                new Object[0]), cadreCV.getString("fullname"));
            printTplId = "3W5XGTAH/H/C";
        } else if ("1".equals(cadreCVViewVersion)) {
            fileName = String.format(ResManager.loadKDString("2015年版干部履历表%s" + ".pdf", "CadreCVApplicationService_1", "sihc-soebs-business",
                new Object[0]), cadreCV.getString("fullname"));
            printTplId = "3W6E4CQL7AST";
        }
        // The URL is built from the source cadreCVId, not the archived copy's id.
        String printTplPerpetualUrl = printTemplateService.getPrintTplPerpetualUrl(printTplId, cadreCVId, fileName, pageId);
        onFileCadreCV.set("url", printTplPerpetualUrl);
        // 5、保存归档版数据
        cadreCVDomainService.saveOne(onFileCadreCV);
    }

    /**
     * cv 头像查询
     *
     * @param PersonId 参数个人id
     * @return 返回headportrait字段值
     */
    public String cadreCvHeadPortraitQuery(Long PersonId) {
        QFilter personIdFilter = new QFilter("person.id", "=", PersonId);
        QFilter isarversionFilter = new QFilter("isarversion", "=", false);
        // Matches the person's CV that is not an archived version. A missing CV, or a null or
        // empty headportrait, yields an empty string, so callers never get null.
        DynamicObject cadreCVDyn = SOEBS_CADRECV_SERVICE_HELPER.loadDynamicObject(new QFilter[]{personIdFilter, isarversionFilter});
        if (Objects.nonNull(cadreCVDyn)) {
            if (Objects.nonNull(cadreCVDyn.get("headportrait")) && !"".equals(cadreCVDyn.get("headportrait").toString())) {
                String headportrait = cadreCVDyn.get("headportrait").toString();
                log.info("headportrait partUrl==={}", headportrait);
                return headportrait;
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * The view config code "1" or "0" is replaced by its print template id; any other value is
     * passed through unchanged as printfid.
     */
    public void preview(IFormView formView, long pkId, String resumeviewconf) {
        DynamicObject cadreResumeDy = SOEBS_CADRECV_SERVICE_HELPER.loadDynamicObject(new QFilter("id", "=", pkId));
        if ("1".equals(resumeviewconf)) {
            resumeviewconf = "3W6E4CQL7AST";
        } else if ("0".equals(resumeviewconf)) {
            resumeviewconf = "3W5XGTAH/H/C";
        }
        String fullName = cadreResumeDy.get("fullname").toString();
        // 显示打印模板
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soebs_cadresumepreview");
        formShowParameter.setCustomParam("printfid", resumeviewconf);
        formShowParameter.setCustomParam("pkid", pkId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // True only when the caller is the list view of soebs_bakcadrefile; this chooses the
        // caption and whether the calling view is switched to view status.
        boolean fromBakCadre = formView instanceof ListView && ((ListView) formView).getBillFormId().equals("soebs_bakcadrefile");
        if (fromBakCadre) {
            formShowParameter.setCaption(String.format(ResManager.loadKDString("查看履历-%s", "BakCadreFileService_0", "sihc-soebs-formplugin",
                new Object[0]), fullName));
        } else {
            formShowParameter.setCaption(String.format(ResManager.loadKDString("打印预览-%s", "CadreCVBillEdit_6", "sihc-soebs-formplugin",
                new Object[0]), fullName));
        }
        // The page id is derived from the record id, the app and form ids and the caller's root
        // page id.
        formShowParameter.setPageId(PageUtils.getPageId(cadreResumeDy.getString("id"), "soebs", "soebs_cadresumepreview", formView.getFormShowParameter().getRootPageId()));
        formView.showForm(formShowParameter);
        if (!fromBakCadre) {
            formView.setStatus(OperationStatus.VIEW);
        }
    }

}
