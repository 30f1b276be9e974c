/*
 * Declares the operations on Pereduexpinfo records and their Pereduexpcert rows: loading by client
 * view id, insert, update, certificate-type queries and converting a record into a certificate
 * row. It also inherits the attachment operations of IAttachmentService.
 */
package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sihc.soebs.business.domain.service.impl.infoclassify.PereduexpinfoServiceImpl;

public interface IPereduexpinfoService extends IAttachmentService{

    /**
     * Each call builds a new PereduexpinfoServiceImpl, so no instance is cached or shared between
     * callers.
     */
    public static IPereduexpinfoService getInstance() {
        return new PereduexpinfoServiceImpl();
    }

    public DynamicObject getPereduexpinfo(Long clientViewId);

    public HrpiServiceOperateResult insertPereduexpinfo(DynamicObject srtPereduexpinfo);

    /**
     * The update needs the id of the existing record and the replacement object, plus a map keyed
     * by field name with a Boolean flag for each field.
     */
    public HrpiServiceOperateResult updatePereduexpinfo(Long oldSrtId,DynamicObject newSrtPereduexpinfo, Map<String, Boolean> isMustInputFldMap);

    public Map<Long,DynamicObject> queryMapPereduexpcert(Long perEduinfoId);

    public List<Long> queryCerttype();

    public DynamicObject[] queryAllCerttype();

    public DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject pereduexpinfo,Long eduexpId);

    public DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pereduexpId, long certtypeId);

    public int queryExistsByPersonId(long personId);
}
