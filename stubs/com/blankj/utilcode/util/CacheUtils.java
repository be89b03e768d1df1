package com.blankj.utilcode.util;

/**
 * Stand-in for utilcode's CacheUtils, which the served utilcode 1.30.7 no longer has:
 * the called members, handed on to that jar's CacheDiskUtils.
 */
public final class CacheUtils {
    private static final CacheUtils INSTANCE = new CacheUtils();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return CacheDiskUtils.getInstance().getString(key);
    }

    public void put(String key, String value) {
        CacheDiskUtils.getInstance().put(key, value);
    }
}
