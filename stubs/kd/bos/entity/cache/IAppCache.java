// Stand-in for the Kingdee Cosmic platform: application cache region.
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
