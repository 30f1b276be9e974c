package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor;

import java.util.List;

import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * 扩展点:调整任免审批表人员对象
 */
public interface IAppointPersonService {

    /**
     * @param persons 标准生成的人员对象
     * @return 替换后的人员对象
     */
    List<Person> generatePerson(List<Person> persons);
}
