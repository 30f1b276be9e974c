/*
 * Reads resume view configuration records from "soebs_resumeviewconf" and turns each into a
 * ViewConfResDTO holding header values and nested field and source lists. getViewConf picks the
 * record flagged as latest for the version named by the parameter configuration, while
 * getViewConfById loads one record by id; both return null when nothing is found. Both then hand
 * the record to viewConfResDTOHandle, which maps each "viewfield" row through
 * getViewConfFieldValHandle, and that method maps the referenced field's "sourceentry" rows into
 * source values.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.business.domain.config.ResumeVersionParamConfigService;
import kd.sihc.soebs.business.domain.repository.common.CommonRepository;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfFieldVal;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfSourceVal;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public class ViewConfServiceImpl implements IViewConfService {


    @Override
    public ViewConfResDTO getViewConf() {
        // The version comes from the cadre setting of the resume version parameter singleton, so
        // changing that setting changes which record is chosen.
        String confVersion = ResumeVersionParamConfigService.getInstance().getBakCadreConfig();

        // Both conditions must hold: the record is flagged latest and its version equals the
        // configured one.
        QFilter qFilter = new QFilter("islast", "=", Boolean.TRUE).and("version", "=", confVersion);
        List<DynamicObject> viewConfigList = CommonRepository.selectByFilter(qFilter.toArray(), "soebs_resumeviewconf");
        // An empty query result gives null, not an empty DTO, so callers must check for null.
        if (CollectionUtils.isEmpty(viewConfigList)) {
            return null;
        }

        // If several records match, only the first element returned by the repository is used.
        return viewConfResDTOHandle(viewConfigList.get(0));
    }

    @Override
    public ViewConfResDTO getViewConfById(Long viewConfId) {
        DynamicObject viewConf = CommonRepository.selectById(viewConfId, "soebs_resumeviewconf");
        // A missing id gives null, just as an empty query does in getViewConf.
        if (HRObjectUtils.isEmpty(viewConf)) {
            return null;
        }

        return viewConfResDTOHandle(viewConf);

    }

    /**
     * Copies id, number, name, latest flag, version and handler class from the record, then the
     * field rows in their stored order.
     */
    private ViewConfResDTO viewConfResDTOHandle(DynamicObject viewConfig) {
        ViewConfResDTO dto = new ViewConfResDTO();
        dto.setViewConfId(viewConfig.getLong("id"));
        dto.setNumber(viewConfig.getString("number"));
        dto.setName(viewConfig.getString("name"));
        dto.setLast(viewConfig.getBoolean("islast"));
        dto.setVersion(viewConfig.getString("version"));
        dto.setHandleClass(viewConfig.getString("class"));

        List<ViewConfFieldVal> valList = viewConfig.getDynamicObjectCollection("viewfield")
                .stream()
                .map(this::getViewConfFieldValHandle)
                .collect(Collectors.toList());

        dto.setViewConfFieldValList(valList);

        return dto;
    }

    @NotNull
    private ViewConfFieldVal getViewConfFieldValHandle(DynamicObject field) {
        ViewConfFieldVal viewConfFieldVal = new ViewConfFieldVal();
        viewConfFieldVal.setViewName(field.getString("viewname"));
        viewConfFieldVal.setVisable(field.getBoolean("isvisible"));
        viewConfFieldVal.setValidate(field.getBoolean("isvalidate"));
        viewConfFieldVal.setMustInput(field.getBoolean("ismustinput"));
        // The visibility, validation and mandatory flags above come from the row itself, while
        // number, name, entry number, field type and type below come from the field definition
        // that the row references.
        DynamicObject fieldConf = field.getDynamicObject("field");
        viewConfFieldVal.setFieldNumber(fieldConf.getString("fieldnumber"));
        viewConfFieldVal.setFieldName(fieldConf.getString("fieldname"));
        viewConfFieldVal.setEntryNumber(fieldConf.getString("entrynumber"));
        viewConfFieldVal.setFieldType(fieldConf.getString("fieldtype"));
        viewConfFieldVal.setType(fieldConf.getString("type"));

        // Each source row becomes one entity and field pair, kept in row order, so a field with
        // three source rows yields a list of three.
        List<ViewConfSourceVal> valList = fieldConf.getDynamicObjectCollection("sourceentry")
                .stream()
                .map(source -> {
                    ViewConfSourceVal val = new ViewConfSourceVal();
                    val.setSourceEntity(source.getString("sourceentity"));
                    val.setSourceField(source.getString("sourcefield"));
                    return val;
                }).collect(Collectors.toList());

        viewConfFieldVal.setViewConfSourceValList(valList);

        return viewConfFieldVal;
    }
}
