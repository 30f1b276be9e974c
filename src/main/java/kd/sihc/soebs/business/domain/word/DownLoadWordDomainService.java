/*
 * Declares two operations: one turns a list of DownLoadWordBO requests into a list of maps, and
 * the other looks up a template for a business scenario and an object, returning a Long with a
 * list of strings.
 */
package kd.sihc.soebs.business.domain.word;

import java.util.List;
import java.util.Map;

import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

import org.apache.commons.lang3.tuple.Pair;

public interface DownLoadWordDomainService {

    /**
     * 下载附件
     *
     * @param wordDownParamList
     */
    List<Map<String, Object>> downLoadFile(List<DownLoadWordBO> wordDownParamList);

    /**
     * 查询模板
     *
     * @param bizScenarioEnum
     * @param object
     */
    Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenarioEnum, Object object);
}
