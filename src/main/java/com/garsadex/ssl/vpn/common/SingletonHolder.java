/*
 * Holds the one ConfigStore, created the first time this class is used; the JVM runs that
 * initialization only once.
 */
package com.garsadex.ssl.vpn.common;

class SingletonHolder {
    static final ConfigStore instance = new ConfigStore();
}
