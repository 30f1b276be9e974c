/*
 * Carries the rule rows and two lists of training-objective ids for one management organization.
 * The lists are stored as given, not copied, so changes the caller makes show through the getters.
 */
package kd.sihc.soebs.business.domain.config.bo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按培养目标区分的到期规则：规则行（trainobjective、trainperiodenty、reminderdaysenty）及培养目标id
 */
public class NotSameBakCadreConfigBO extends BakCadreFileConfigBO {

    private final List<DynamicObject> all;

    private final List<Long> allTargetIdList;

    /**
     * Kept separate from allTargetIdList; the constructor does not check that one list is a subset
     * of the other.
     */
    private final List<Long> effectTargetIdList;

    public NotSameBakCadreConfigBO(Long manageOrgId, List<DynamicObject> all, List<Long> allTargetIdList,
                                   List<Long> effectTargetIdList) {
        super(manageOrgId);
        this.all = all;
        this.allTargetIdList = allTargetIdList;
        this.effectTargetIdList = effectTargetIdList;
    }

    public List<DynamicObject> getAll() {
        return all;
    }

    public List<Long> getAllTargetIdList() {
        return allTargetIdList;
    }

    public List<Long> getEffectTargetIdList() {
        return effectTargetIdList;
    }
}
