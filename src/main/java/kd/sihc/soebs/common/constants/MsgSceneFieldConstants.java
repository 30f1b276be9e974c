package kd.sihc.soebs.common.constants;

/**
 * 消息场景字段常量
 */
public interface MsgSceneFieldConstants {
}
