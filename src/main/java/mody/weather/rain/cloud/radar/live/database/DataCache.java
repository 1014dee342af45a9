/*
 * In-memory cache for handing values between parts of the app through one lazily made singleton.
 * It holds three separate maps, keyed by a value's runtime class, an int id or a string; push
 * stores, get reads and pop reads then removes. Each map is created on its first push of that
 * kind, so get or pop of a kind must come after such a push.
 */
package mody.weather.rain.cloud.radar.live.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

    private static DataCache instance;
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataListMap2;

    public static DataCache getInstance() {

        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }

        return instance;
    }

    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    /**
     * Keyed by the value's runtime class, so a second push of the same class replaces the first,
     * and a subclass instance is stored under the subclass.
     */
    public <T> void push(T t) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        dataMap.put(t.getClass(), t);
    }

    public <T> T pop(Class clazz) {
        T value = (T) dataMap.get(clazz);
        dataMap.remove(clazz);
        return value;
    }

    public <T> T get(Class clazz) {
        return (T) dataMap.get(clazz);
    }

    public <T> void push(int id, T t) {
        if (dataListMap == null) {
            dataListMap = new HashMap<>();
        }
        dataListMap.put(id, t);
    }

    public <T> T pop(int id) {
        T value = (T) dataListMap.get(id);
        dataListMap.remove(id);
        return value;
    }

    public <T> T get(int id) {
        return (T) dataListMap.get(id);
    }

    public <T> void push(String key, T t) {
        if (dataListMap2 == null) {
            dataListMap2 = new HashMap<>();
        }
        dataListMap2.put(key, t);
    }

    public <T> T pop(String key) {
        T value = (T) dataListMap2.get(key);
        dataListMap2.remove(key);
        return value;
    }

    public <T> T get(String key) {
        return (T) dataListMap2.get(key);
    }


}
