/*
 * Holds one entity snapshot reference for the file snapshot data map: a snapshot id, an entity
 * boid and two attachment id strings, kept in plain mutable fields.
 */
package kd.sihc.soebs.business.application.service.cadre;

public class CadreFileSnapDataBo {
    /**
     * 对应类型的实体快照id
     */
    private Long entityFid;

    /**
     * 实体boid
     */
    private Long entityFBoid;

    /**
     * 附件id
     */
    private String attachmentIds;
    /**
     * This field is read and written through getAttachmentRegIds and setAttachmentRegIds, whose
     * parameter is named attachmentIds.
     */
    private String attachmentregids;

    public CadreFileSnapDataBo(){

    }

    /**
     * getFileSnapData uses this constructor to wrap a cadre file id as the snapshot id, leaving
     * the other fields null.
     */
    public CadreFileSnapDataBo(Long entityFid){
        this.entityFid = entityFid;
    }

    public Long getEntityFid() {
        return entityFid;
    }

    public void setEntityFid(Long entityFid) {
        this.entityFid = entityFid;
    }

    public Long getEntityFBoid() {
        return entityFBoid;
    }

    public void setEntityFBoid(Long entityFBoid) {
        this.entityFBoid = entityFBoid;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public String getAttachmentRegIds() {
        return attachmentregids;
    }

    public void setAttachmentRegIds(String attachmentIds) {
        this.attachmentregids = attachmentIds;
    }
}
