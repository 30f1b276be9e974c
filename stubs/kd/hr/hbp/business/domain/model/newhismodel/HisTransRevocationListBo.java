// Stand-in for the Kingdee HR platform: revocation of a business event over several history entities.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisTransRevocationListBo {
    private Long eventId;
    private String resisterEventGroupAppId;
    private List<HisTransRevocationBo> listHisTransRevocationBo;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getResisterEventGroupAppId() {
        return resisterEventGroupAppId;
    }

    public void setResisterEventGroupAppId(String resisterEventGroupAppId) {
        this.resisterEventGroupAppId = resisterEventGroupAppId;
    }

    public List<HisTransRevocationBo> getListHisTransRevocationBo() {
        return listHisTransRevocationBo;
    }

    public void setListHisTransRevocationBo(List<HisTransRevocationBo> listHisTransRevocationBo) {
        this.listHisTransRevocationBo = listHisTransRevocationBo;
    }
}
