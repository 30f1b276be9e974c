/*
 * Constants holder that cannot be instantiated; its single value is the user id stamped on bills
 * produced by mapping.
 */
package kd.sihc.soebs.common.constants.maprel;

/**
 * 单据映射常量
 */
public class MapRelConstants {

    /**
     * 管理员用户(bos_user)id,映射生成单据的创建人/修改人/审核人。取值为本模块自定。
     */
    public static final Long ADMINISTRATOR_ID = 1L;

    private MapRelConstants() {
    }
}
