/*
 * Contract for roster splicing of appointment-removal relations: one flag for whether only
 * effective relations are joined, and one getter per field path the roster reads.
 */
package kd.sdk.sihc.soebs.business.service.cadrefile;

/**
 * 干部花名册任免关系拼接:任免关系字段路径及是否只取生效任免
 */
public interface ICommonCadreFileReportAppRemSplicingService {

    /**
     * @return true 时花名册只关联生效的任免关系
     */
    Boolean filterAppRemInEffect();

    String getPositionType();

    String getCompanyName();

    String getCompanyId();

    String getAdminOrgName();

    String getAdminOrgId();

    String getPositionName();

    String getStdPositionName();

    String getJobName();
}
