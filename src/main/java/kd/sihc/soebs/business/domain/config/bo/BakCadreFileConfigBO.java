/*
 * Immutable base for expiry-rule changes that holds only the management organization id its
 * subclasses share.
 */
package kd.sihc.soebs.business.domain.config.bo;

/**
 * 后备干部档案到期规则（soebs_bakconfig）变更：每个管理组织一条
 */
public abstract class BakCadreFileConfigBO {

    private final Long manageOrgId;

    protected BakCadreFileConfigBO(Long manageOrgId) {
        this.manageOrgId = manageOrgId;
    }

    public Long getManageOrgId() {
        return manageOrgId;
    }
}
