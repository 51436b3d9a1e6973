package com.velderen.falock.bean;

/**
 * 验证码 sent to the user's phone.
 */
public class Captcha {

    private int captcha;

    public int getCaptcha() {
        return captcha;
    }

    @Override
    public String toString() {
        return "Captcha{" +
                "captcha=" + captcha +
                '}';
    }
}
