package com.velderen.falock.utils;

import java.util.regex.Pattern;

/**
 * 手机号码与验证码的检查
 */
public class PhoneUtils {

    /** 11 digits, starting with 1 and a second digit of 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isValidMobile(String mobile) {
        return isMobileNumber(mobile);
    }

    /**
     * The typed code as a number, 0 when it is not one (0 is never a valid code).
     */
    public static int toCode(String smsCode) {
        try {
            return Integer.parseInt(smsCode.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
