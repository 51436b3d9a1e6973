/*
 * Data holder pairing a login token with its User. toString prints both, including the token.
 */
package com.velderen.falock.bean;

/**
 * 登录结果: token and the user it belongs to.
 */
public class LoginInfo {

    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
                "token='" + token + '\'' +
                ", user=" + user +
                '}';
    }
}
