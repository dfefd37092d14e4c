/*
 * Holds the push-messaging permission name as a string constant inside a nested constants class.
 */
package com.calrelor.ginger;

public final class AppPermissions {

    /**
     * 极光推送相关权限
     */
    public static final class JPushPermissions {
        /**
         * 权限，推送消息
         */
        public static final String PERMISSION_JPUSH_MESSAGE = "com.calrelor.ginger.permission.JPUSH_MESSAGE";
    }

}
