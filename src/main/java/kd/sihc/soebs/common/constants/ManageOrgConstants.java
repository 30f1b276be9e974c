package kd.sihc.soebs.common.constants;

/**
 * 管理组织常量
 */
public interface ManageOrgConstants {
}
