// Stand-in for the Kingdee Cosmic platform: multilingual text.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    /** Text in the current language (zh_CN), null when there is none. */
    String getLocaleValue();

    void setLocaleValue(String value);
}
