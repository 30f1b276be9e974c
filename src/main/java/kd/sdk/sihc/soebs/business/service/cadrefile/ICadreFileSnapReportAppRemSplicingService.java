package kd.sdk.sihc.soebs.business.service.cadrefile;

/**
 * 扩展点:干部历史花名册任免关系拼接
 */
public interface ICadreFileSnapReportAppRemSplicingService extends ICommonCadreFileReportAppRemSplicingService {
}
