package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor;

import java.util.Map;

/**
 * 扩展点:生成任免审批表简历
 */
public interface IAppointEditorService {

    /**
     * @param info 键 emp(任职经历)、edu(教育经历)、pre(工作经历)
     * @return 简历文本;非空时替换标准简历
     */
    String generateResume(Map<String, Object> info);
}
