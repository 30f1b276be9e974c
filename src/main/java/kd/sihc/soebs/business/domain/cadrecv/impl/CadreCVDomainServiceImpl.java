/*
 * Implements the cadre CV contract by delegating every call to one static HRBaseServiceHelper
 * bound to the soebs_cadrecv entity, so loads, saves and empty objects all use that entity's
 * metadata.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDomainService;

public class CadreCVDomainServiceImpl implements CadreCVDomainService {

	private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("soebs_cadrecv");

	@Override
	public DynamicObject getCadreCVByCadreFileId(Long cadreFileId) {
		// Matches the cadre file and then keeps only rows whose isarversion is false; without the
		// second filter, rows flagged isarversion for the same file would also match.
		QFilter qFilter = new QFilter("cadrefileid", QCP.equals, cadreFileId);
		qFilter.and(new QFilter("isarversion", QCP.equals, Boolean.FALSE));
		return helper.loadDynamicObject(qFilter);
	}

	@Override
	public DynamicObject getCadreCVById(Long id) {
		return helper.loadSingle(id);
	}

	@Override
	public void saveOne(DynamicObject cadreCV) {
		helper.saveOne(cadreCV);
	}

	@Override
	public DynamicObject generateEmptyDynamicObject() {
		return helper.generateEmptyDynamicObject();
	}
}
