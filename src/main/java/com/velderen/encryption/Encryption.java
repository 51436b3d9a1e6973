/*
 * Declares a native signing call; its library loads when the class initializes.
 */
package com.velderen.encryption;

public class Encryption {

    /**
     * 签名JNI实现
     */
    public static native String Sign(String body, String appId);

    static {
        System.loadLibrary("kxencrypt");
    }
}
