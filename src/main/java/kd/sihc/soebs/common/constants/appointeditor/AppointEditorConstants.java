package kd.sihc.soebs.common.constants.appointeditor;

/**
 * 任免审批表常量
 */
public class AppointEditorConstants {

    /**
     * 学习经历拼入简历的学历(学历基础资料id):本模块自定的取值,
     * 1010 博士研究生、1020 硕士研究生、1030 大学本科、1040 大学专科、1050 中专
     */
    public static final String[] EDUCATION_RANGE = {"1010", "1020", "1030", "1040", "1050"};

    private AppointEditorConstants() {
    }
}
