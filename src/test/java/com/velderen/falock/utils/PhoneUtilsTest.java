/*
 * Checks PhoneUtils: the 11-digit numbers beginning 138 and 199 pass, while a short number, a
 * 12-prefixed number, a 12-digit number and null fail; toCode trims spaces and gives 0 for text
 * that is not all digits.
 */
package com.velderen.falock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneUtilsTest {

    @Test
    public void mobileNumbers() {
        assertTrue(PhoneUtils.isMobileNumber("13800000001"));
        assertTrue(PhoneUtils.isValidMobile("19912345678"));
        assertFalse(PhoneUtils.isMobileNumber("12345"));
        assertFalse(PhoneUtils.isMobileNumber("12800000001"));
        assertFalse(PhoneUtils.isMobileNumber("138000000012"));
        assertFalse(PhoneUtils.isValidMobile(null));
    }

    @Test
    public void typedCodes() {
        assertEquals(4821, PhoneUtils.toCode(" 4821 "));
        assertEquals(0, PhoneUtils.toCode("48a1"));
    }
}
