package kd.sdk.sihc.soebs.business.service.cadrefile;

/**
 * 扩展点:干部花名册任免关系拼接
 */
public interface ICadreFileReportAppRemSplicingService extends ICommonCadreFileReportAppRemSplicingService {
}
