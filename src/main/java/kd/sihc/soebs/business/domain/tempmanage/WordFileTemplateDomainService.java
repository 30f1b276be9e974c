/*
 * Resolves template variables and the matching Word file template for each business scenario.
 * getBizTemplateVarByType chooses a variable source by scenario: dispatch template entries,
 * message-scene fields for a fixed use scene, "=$" Text controls of a print template, or cadre
 * resume variable rows. It then applies that scenario's include and exclude lists from
 * soebs_wordfiletempcus and maps each variable to a key and value whose form depends on the
 * scenario. getWordFileTemplateByBizId finds the enabled Word file template for a scenario and id,
 * and returns its id with its template variables. getStdEnumPrintTplIds lists the print template
 * ids of the given apps.
 */
package kd.sihc.soebs.business.domain.tempmanage;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class WordFileTemplateDomainService {

    /**
     * Example: for the print scenarios, the control text "=$name" is collected as "$name" and
     * becomes key "name" with value "$name". For the other scenarios, "name" becomes key "name"
     * with value "$name".
     */
    public Map<String, String> getBizTemplateVarByType(String bizScenario, Object id) {
        BizScenarioEnum bizScenarioEnum = BizScenarioEnum.valueByKey(bizScenario);

        Set<String> varResult;
        // Any enum value not named in these branches falls to the cadre resume source.
        if (bizScenarioEnum == BizScenarioEnum.ISSUE_DOCUMENT) {
            varResult = getVarByBizTemplateByDispatch(id);
        } else if (bizScenarioEnum == BizScenarioEnum.PUBLIC_NOTICE) {
            varResult = getVarByBizTemplateByDoc(id);
        } else if (bizScenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD || bizScenarioEnum == BizScenarioEnum.STD_FORM) {
            varResult = getVarByPrintTemplate(id);
        } else {
            varResult = getVarCadreResume(id);
        }
        // 处理客开变量
        varCustomerProcess(varResult, bizScenario);
        // key寻址函数，对varResult中的key，v做统一的访问方式
        Function<String, String> mapKeyFun = getKeyFun(bizScenarioEnum);
        Function<String,String> mapValFun = getValFun(bizScenarioEnum);

        // Collectors.toMap throws IllegalStateException if two variables give the same key.
        // Identity keys cannot collide because varResult is a set, but stripping the first
        // character in the print scenarios can make two keys equal.
        return varResult.stream().collect(Collectors.toMap(mapKeyFun, mapValFun));
    }

    /**
     * Edits varResult in place. If no customization record exists for the scenario, the set is
     * unchanged.
     */
    private void varCustomerProcess(Set<String> varResult, String bizScenario){
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("soebs_wordfiletempcus");
        QFilter bizScenarioFilter = new QFilter("bizscenario", QCP.equals, bizScenario);
        DynamicObject customVarObj = helper.queryOne("entryentity_include.varinclude,entryentity_exclude.varexclude",
                bizScenarioFilter.toArray());

        if(HRObjectUtils.isEmpty(customVarObj)){
            return;
        }

        // Blank include and exclude entries are dropped, so they never add an empty variable.
        Set<String> includeVar = customVarObj.getDynamicObjectCollection("entryentity_include").stream().
                filter(obj -> StringUtils.isNotBlank(obj.getString("varinclude"))).map(obj -> obj.getString("varinclude"))
                .collect(Collectors.toSet());

        Set<String> varExcludeVar = customVarObj.getDynamicObjectCollection("entryentity_exclude").stream().
                filter(obj -> StringUtils.isNotBlank(obj.getString("varexclude"))).map(obj -> obj.getString("varexclude"))
                .collect(Collectors.toSet());

        // Exclusion runs before inclusion, so a variable listed in both lists ends up present.
        varResult.removeAll(varExcludeVar);
        varResult.addAll(includeVar);
    }

    /**
     * For the print scenarios the first character is removed ("$name" becomes "name"); for all
     * others the key is the variable itself.
     */
    private Function<String,String> getKeyFun(BizScenarioEnum bizScenarioEnum){
        Function<String,String>  mapKeyFun;
        if (bizScenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD || bizScenarioEnum == BizScenarioEnum.STD_FORM) {
            mapKeyFun = varKey -> varKey.substring(1);
        } else {
            mapKeyFun = varKey -> varKey;
        }
        return mapKeyFun;
    }

    /**
     * Print scenario variables already start with "$" and are kept as they are; for other
     * scenarios "$" is added in front.
     */
    private Function<String,String> getValFun(BizScenarioEnum bizScenarioEnum){
        Function<String,String> mapValFun;
        if (bizScenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD || bizScenarioEnum == BizScenarioEnum.STD_FORM) {
            mapValFun = varKey -> varKey;
        } else {
            mapValFun = varKey -> "$" + varKey;
        }
        return mapValFun;
    }

    /**
     *  出入参说明：pair.getLeft()    模板entityId; pair.getRight()    所有变量
     * @param bizScenario 业务场景
     * @param id 业务模板或打印模板ID
     * @return 未找到启用的模板时返回null
     */
    public Pair<Long,List<String>> getWordFileTemplateByBizId(BizScenarioEnum bizScenario, Object id) {
        String bizScenarioType = bizScenario.getType();

        // Every query keeps the enable = "1" filter. The scenario filter below is narrowed by
        // template id, or replaced for the cadre resume scenarios.
        QFilter scenarioTypeFilter = new QFilter("bizscenario", QCP.equals, bizScenarioType);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        // Print scenarios match on the bound print template, and notice and dispatch match on the
        // business template. Any other scenario is filtered only by type and enable.
        if (bizScenario == BizScenarioEnum.APPOINTMENT_RECORD || bizScenario == BizScenarioEnum.STD_FORM) {
            scenarioTypeFilter.and(new QFilter("bosprinttemplate.id",QCP.equals,id));
        }

        if (bizScenario == BizScenarioEnum.PUBLIC_NOTICE || bizScenario == BizScenarioEnum.ISSUE_DOCUMENT) {
            scenarioTypeFilter.and(new QFilter("biztemplate.id",QCP.equals,id));
        }

        // Both cadre resume scenarios replace the scenario-type filter with a fixed template id,
        // so only that record can match, and only if it is enabled.
        if (bizScenario == BizScenarioEnum.CADRE_RESUME_99) {
            scenarioTypeFilter = new QFilter("id", QCP.equals, 1020L);
        }

        if (bizScenario == BizScenarioEnum.CADRE_RESUME_15) {
            scenarioTypeFilter = new QFilter("id", QCP.equals, 1030L);
        }
        //1、按照条件查询出word文件模板
        DynamicObject wordFileTemplate = WordFileTmpRepository.getInstance().queryOne(new QFilter[]{scenarioTypeFilter, enableFilter});

        //2、未查到模板就返回null
        if (wordFileTemplate == null) {
            // Callers must handle null, which means no enabled template matched.
            return null;
        }

        long fileId = wordFileTemplate.getLong("id");

        // 3、收集模板中的变量列表
        List<String> templateList = wordFileTemplate.getDynamicObjectCollection("varmap_entryentity")
                .stream().map(row -> row.getString("templatevar")).collect(Collectors.toList());
        // Variables keep entry order and are not filtered or deduplicated.
        return Pair.of(fileId, templateList);
    }

    /**
     * Reads the entry varname of the cadre resume variable record with this id, under the alias
     * "name", and drops null names.
     */
    private Set<String> getVarCadreResume(Object id) {
        QFilter bizScenarioFilter = new QFilter("id", QCP.equals, id);

        // 干部履历数据-自定义变量表: soebs_cadreresumevar
        DynamicObject[] cadreResumeVarArr = HRBaseServiceHelper.create("soebs_cadreresumevar").
                queryOriginalArray("entryentity.varname name", bizScenarioFilter.toArray());

        return Arrays.stream(cadreResumeVarArr).filter(obj -> obj.getString("name") != null)
                .map(obj -> obj.getString("name")).collect(Collectors.toSet());
    }

    /**
     * Collects the entry "element" values of the template-management record with this id, skipping
     * blanks.
     */
    private Set<String> getVarByBizTemplateByDispatch(Object id) {
        QFilter qFilter = new QFilter("id", QCP.equals, id);

        DynamicObject[] officialDocTempArr = HRBaseServiceHelper.create("soebs_temmanage").
                queryOriginalArray("entryentity.element element", qFilter.toArray());

        return Arrays.stream(officialDocTempArr).filter(obj -> !StringUtils.isBlank(obj.getString("element")))
                .map(obj -> obj.getString("element")).collect(Collectors.toSet());
    }

    /**
     * Returns the names of the message scene fields for use scene 1010, skipping blanks.
     */
    private Set<String> getVarByBizTemplateByDoc(Object id) {
        // 使用场景固定为1010
        QFilter userSceneFilter = new QFilter("usescene.id", QCP.equals, 1010L);
        DynamicObject[] officialDocTempArr = HRBaseServiceHelper.create("soebs_msgscenefield")
                .queryOriginalArray("name",userSceneFilter.toArray());

        return Arrays.stream(officialDocTempArr).filter(obj -> !StringUtils.isBlank(obj.getString("name")))
                .map(obj -> obj.getString("name")).collect(Collectors.toSet());
    }

    /**
     * A Long id of 0 gives an empty set. Any other id is cast to String and used as the print
     * template id to load its metadata.
     */
    private Set<String> getVarByPrintTemplate(Object id) {
        Set<String> varSet = Sets.newHashSetWithExpectedSize(100);

        // 1、处理自定义的打印模板
        if (id instanceof Long) {
            Long longId = (Long)id;
            if (longId == 0) {
                return varSet;
            }
        }
        PrintMetadata metadata = MetadataUtil.getMetadata((String)id);
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            for (Control control : page) {
                if (control instanceof Text) {
                    Text text = (Text)control;
                    String viewText = text.getViewText();
                    // Keeps the text after "=", so "=$name" gives "$name". The bind text is
                    // checked only when the view text does not start with "=$".
                    if (StringUtils.isNotEmpty(viewText) && viewText.startsWith("=$")) {
                        varSet.add(viewText.substring(1));
                    }else {
                        // Uses the bind text's locale value and applies the same "=$" rule.
                        String bindText = (String)(text.getBindText().getLocaleValue());
                        if (StringUtils.isNotEmpty(bindText) && bindText.startsWith("=$")) {
                            varSet.add(bindText.substring(1));
                        }
                    }
                }
            }
        }
        return varSet;
    }

    /**
     * Loads cached bos_print_meta rows whose bizappid is in appIds and returns their ids as
     * strings, in the cache map's iteration order.
     */
    public List<String> getStdEnumPrintTplIds(List<String> appIds) {
        // 1.1、按应用查询打印模板元数据

        QFilter[] qFilters = new QFilter[]{
                new QFilter("bizappid", QCP.in, appIds)};
        Map<Object, DynamicObject> printMetas = BusinessDataServiceHelper
                .loadFromCache("bos_print_meta", qFilters);
        List<String> printIds = Lists.newArrayListWithExpectedSize(printMetas.size());
        // 1.2、收集打印模板ID
        for (Map.Entry<Object, DynamicObject> entry : printMetas.entrySet()) {
            DynamicObject print = entry.getValue();
            printIds.add(print.getString("id"));
        }
        return printIds;
    }
}
