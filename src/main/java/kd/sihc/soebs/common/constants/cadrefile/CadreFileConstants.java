package kd.sihc.soebs.common.constants.cadrefile;

/**
 * 干部档案常量
 */
public interface CadreFileConstants {
}
