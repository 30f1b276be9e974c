package kd.sihc.soebs.common.constants.bakcadre;

/**
 * 后备干部待办常量。
 * 退出类型为 soecs_bcexittype 的系统预置数据id,取值为本模块自定。
 */
public interface BakCadreTodoListConstants {

    /** 退出类型:离职 */
    Long QUITTYPE_QUIT = 1010L;

    /** 退出类型:任用为培养目标岗位 */
    Long QUITTYPE_APP = 1020L;

    /** 退出类型:其他 */
    Long OTHER_TYPE = 1030L;
}
