/*
 * Holds permission name strings as public constants, one for a location service and one for push
 * messages.
 */
package com.lanveria;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.lanveria.permission.JPUSH_MESSAGE";
    }
}
