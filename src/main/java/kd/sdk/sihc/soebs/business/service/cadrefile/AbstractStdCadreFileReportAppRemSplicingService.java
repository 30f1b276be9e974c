/*
 * Base for roster splicing that fixes filterAppRemInEffect to true and leaves every field-path
 * getter to subclasses.
 */
package kd.sdk.sihc.soebs.business.service.cadrefile;

/**
 * 花名册任免关系拼接标准实现基类,子类提供各字段路径。
 * 默认只关联生效的任免关系(本模块自定的默认值)。
 */
public abstract class AbstractStdCadreFileReportAppRemSplicingService implements ICommonCadreFileReportAppRemSplicingService {

    @Override
    public Boolean filterAppRemInEffect() {
        return Boolean.TRUE;
    }
}
