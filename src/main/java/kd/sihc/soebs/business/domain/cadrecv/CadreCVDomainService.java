/*
 * Contract for reading, saving and creating empty cadre CV records, looked up by record id or by
 * cadre file id.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;

public interface CadreCVDomainService {

	DynamicObject getCadreCVByCadreFileId(Long cadreFileId);

	DynamicObject getCadreCVById(Long cadreCVId);

	void saveOne(DynamicObject cadreCV);

	DynamicObject generateEmptyDynamicObject();

}
