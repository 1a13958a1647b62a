/*
 * Holds the name of a custom push-message permission, built from the app's package name.
 */
package com.rennovia.collectscrap;

public final class Manifest {
    public static final class permission {
        /**
         * <p>如果你的包名不是 com.rennovia.collectscrap 的话，需要修改
         * 为 你的包名.permission.JPUSH_MESSAGE。
         */
        public static final String JPUSH_MESSAGE = "com.rennovia.collectscrap.permission.JPUSH_MESSAGE";
    }
}
