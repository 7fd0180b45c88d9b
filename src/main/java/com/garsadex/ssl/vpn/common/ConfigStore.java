package com.garsadex.ssl.vpn.common;

import java.util.Hashtable;
import java.util.Map;

/**
 * The configuration is stored in memory, and will be released when the process is exited.
 */
public class ConfigStore {
    /**
     * Hashtable synchronizes each call and throws NullPointerException on a null key or value.
     */
    private Map values = new Hashtable();

    //单例对象
    public static ConfigStore getInstance(){
        return SingletonHolder.instance;
    }

    ConfigStore() {
    }

    public void put(String key, Object value) {
        this.values.put(key, value);
    }

    /**
     * noItemValue is returned only when nothing is stored under key.
     */
    public Object get(String key, Object noItemValue) {
        Object obj = this.values.get(key);
        if (obj == null) {
            obj = noItemValue;
        }
        return obj;
    }
}
