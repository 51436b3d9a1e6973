/*
 * Checks that ErrorMessages.getMessage turns server codes 311 and 363 into their Chinese texts,
 * gives code 999 as a text carrying the number, and gives 0 as a network-access error.
 */
package com.velderen.falock.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void messagesByCode() {
        assertEquals("登录失败，账号或密码错误", ErrorMessages.getMessage(311));
        assertEquals("不允许添加自己", ErrorMessages.getMessage(363));
        assertEquals("错误代码：999", ErrorMessages.getMessage(999));
        assertEquals("网络访问出错了！", ErrorMessages.getMessage(0));
    }
}
