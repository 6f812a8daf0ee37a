package com.galbefen;

/**
 * Wrapper class holding constants for the current application
 */
public final class Manifest {
    /**
     * Lowercase name mirrors android.Manifest.permission, so callers write
     * Manifest.permission.NAME.
     */
    public static final class permission {
        /** 使用百度LBS云 */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
