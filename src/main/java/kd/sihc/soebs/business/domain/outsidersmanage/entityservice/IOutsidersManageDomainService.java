/*
 * Contract for storing external persons such as recommenders.
 */
package kd.sihc.soebs.business.domain.outsidersmanage.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 外部人员（推荐人等）管理。实体 soebs_outsiders（name、telephone）为本模块自定的取值，OutsiderManageQueryService 同用。
 */
public interface IOutsidersManageDomainService {

    /**
     * An interface field is implicitly public static final, so every implementation and caller
     * shares this one helper instance.
     */
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_outsiders");

    /**
     * 按姓名+电话新增或更新外部人员
     *
     * @return 外部人员id，无姓名或电话时为 0
     */
    Long saveOrUpdateOutSiders(DynamicObject outSider);
}
