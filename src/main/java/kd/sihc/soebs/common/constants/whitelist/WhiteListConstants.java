package kd.sihc.soebs.common.constants.whitelist;

/**
 * 白名单常量
 */
public interface WhiteListConstants {
}
