/*
 * A mutable holder with no logic, carrying the view configuration, data source map, cadre file id,
 * CV object, ignored fields, new-CV flag, and person and employee ids. Every field starts as null,
 * or false for the flag, until a setter assigns it, and nothing is checked on set.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

public class CadreCVDataContext {

    private ViewConfResDTO viewConfResDTO;
    private Map<String, Object> dataSource;
    private Long cadreFileId;
    private DynamicObject cadreCVDyn;
    private Map<String, Object> ignoreFields;
    /**
     * Exposed through isNewCadreCV and setNewCadreCV rather than get/set naming.
     */
    private boolean isNewCadreCV;
    private Long personId;
    /**
     * Stored as wrappers, so callers must handle null when the ids were never set.
     */
    private Long employeeId;


    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public boolean isNewCadreCV() {
        return isNewCadreCV;
    }

    public void setNewCadreCV(boolean newCadreCV) {
        isNewCadreCV = newCadreCV;
    }

    public ViewConfResDTO getViewConfResDTO() {
        return viewConfResDTO;
    }

    public void setViewConfResDTO(ViewConfResDTO viewConfResDTO) {
        this.viewConfResDTO = viewConfResDTO;
    }

    /**
     * Returns the map itself, so changes made through it are seen by every holder of this context.
     */
    public Map<String, Object> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Map<String, Object> dataSource) {
        this.dataSource = dataSource;
    }

    public Long getCadreFileId() {
        return cadreFileId;
    }

    public void setCadreFileId(Long cadreFileId) {
        this.cadreFileId = cadreFileId;
    }

    public DynamicObject getCadreCVDyn() {
        return cadreCVDyn;
    }

    public void setCadreCVDyn(DynamicObject cadreCVDyn) {
        this.cadreCVDyn = cadreCVDyn;
    }

    /**
     * Like the data source, the same map is returned and stored without copying.
     */
    public Map<String, Object> getIgnoreFields() {
        return ignoreFields;
    }

    public void setIgnoreFields(Map<String, Object> ignoreFields) {
        this.ignoreFields = ignoreFields;
    }
}
