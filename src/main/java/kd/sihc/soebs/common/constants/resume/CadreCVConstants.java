/*
 * Shared numbers for building cadre resumes: three text cut-off lengths and the marker value put
 * on rows generated from position history; no instances are made.
 */
package kd.sihc.soebs.common.constants.resume;

/**
 * 干部履历常量
 */
public class CadreCVConstants {

    /** 文本截取长度 100 */
    public static final int INT_100 = 100;

    /** 文本截取长度 255 */
    public static final int INT_255 = 255;

    /** 文本截取长度 500 */
    public static final int INT_500 = 500;

    /** 由任职经历生成的简历行的 workexpentryboid 标记 */
    public static final long LONG_ONE = 1L;

    private CadreCVConstants() {
    }
}
