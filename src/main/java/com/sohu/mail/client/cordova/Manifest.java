/*
 * Exposes a push-receive permission name as a string constant for code.
 */
package com.sohu.mail.client.cordova;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.adobe.phonegap.push.permission.MIPUSH_RECEIVE";
    }
}
