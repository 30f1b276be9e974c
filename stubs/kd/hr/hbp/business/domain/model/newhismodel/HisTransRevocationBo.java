// Stand-in for the Kingdee HR platform: one history entity whose versions an event revocation undoes.
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisTransRevocationBo {
    private String entityNumber;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
