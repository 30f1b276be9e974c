package kd.sihc.soebs.common.constants.cadrefile;

/**
 * 干部待办常量
 */
public interface CadreTodoListConstants {
}
