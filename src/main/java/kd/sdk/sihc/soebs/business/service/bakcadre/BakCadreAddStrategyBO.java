/*
 * Serializable holder for one add-strategy result per reserve cadre. It pairs the chosen
 * AddStrategy with the person id and, when a new version is added, the cadre record already in the
 * library. It holds state only: every field starts null and each setter stores what it is given.
 */
package kd.sdk.sihc.soebs.business.service.bakcadre;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.enums.AddStrategy;

/**
 * 后备干部入库新增方式:每个后备干部一条结果
 */
public class BakCadreAddStrategyBO implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable while the field layout does not
     * change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 新增方式
     */
    private AddStrategy strategy;

    /**
     * 库内已存在的当前版本后备干部档案(新增版本时有值)
     */
    private DynamicObject cadre;

    /**
     * 人员id(hrpi_person)
     */
    private Long personId;

    public AddStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(AddStrategy strategy) {
        this.strategy = strategy;
    }

    public DynamicObject getCadre() {
        return cadre;
    }

    public void setCadre(DynamicObject cadre) {
        this.cadre = cadre;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }
}
