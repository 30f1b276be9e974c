/*
 * Lazy-holder singleton around one HRBaseServiceHelper for soebs_wordfiletemplate. It offers an
 * existence check, lookup by key or by filters, and loading of enabled standard-form templates
 * bound to given print templates.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

/**
 *     Word模板主数据表
 */
public class WordFileTmpRepository {

    private static final HRBaseServiceHelper WORD_FILE_TMP_HELPER = HRBaseServiceHelper
            .create("soebs_wordfiletemplate");

    public static WordFileTmpRepository getInstance() {
        return WordFileTmpRepository.Holder.INSTANCE;
    }

    public boolean queryExist(QFilter idFilter) {
        return WORD_FILE_TMP_HELPER.isExists(idFilter);
    }

    /**
     * The JVM creates INSTANCE when this class is first used, on the first getInstance call, so
     * only one instance exists even under concurrent access.
     */
    private static class Holder {
        private static final WordFileTmpRepository INSTANCE = new WordFileTmpRepository();
    }

    public DynamicObject queryOne(Object pk) {
        return WORD_FILE_TMP_HELPER.queryOne(pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return WORD_FILE_TMP_HELPER.loadSingle(pk);
    }

    /**
     * Reads only the id and the variable-map entry column. getWordFileTemplateByBizId relies on
     * both.
     */
    public DynamicObject queryOne(QFilter[] filterArr) {
        return WORD_FILE_TMP_HELPER.queryOne("id,varmap_entryentity.templatevar",filterArr);
    }

    /**
     * All three filters must match: standard-form scenario, print template in the list, and
     * enabled.
     */
    public DynamicObject[] loadForStdTpls(List<Long> bosPrintTplIds) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("bizscenario", QCP.equals, BizScenarioEnum.STD_FORM.getType()),
                new QFilter("bosprinttemplate", QCP.in, bosPrintTplIds),
                new QFilter("enable", QCP.equals, "1")};
        return WORD_FILE_TMP_HELPER.loadDynamicObjectArray(qFilters);
    }
}
