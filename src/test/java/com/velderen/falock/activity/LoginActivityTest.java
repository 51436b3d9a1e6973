package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;

import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    @Test
    public void formShowsTipForEachBadInput() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_mobile_hint), text(login, R.id.tv_error_tips));
        type(login, R.id.et_mobile, "12345");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_mobile_wrong), text(login, R.id.tv_error_tips));
        type(login, R.id.et_mobile, "13800000001");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_pwd_hint), text(login, R.id.tv_error_tips));
    }
}
