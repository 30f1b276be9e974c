package kd.sihc.soebs.common.constants.disreptask;

/**
 * 分配表方案常量
 */
public interface DisRepSolutionConstants {
}
