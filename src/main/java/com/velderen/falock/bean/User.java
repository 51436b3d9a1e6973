/*
 * Data holder for the logged-in user's id, phone and user name, exposed only through getters, with
 * a toString listing all three.
 */
package com.velderen.falock.bean;

/**
 * 登录用户 (user part of the login reply).
 */
public class User {

    private int uid;
    private String tel;
    private String user_name;

    public int getUid() {
        return uid;
    }

    public String getTel() {
        return tel;
    }

    public String getUser_name() {
        return user_name;
    }

    @Override
    public String toString() {
        return "User{" +
                "uid=" + uid +
                ", tel='" + tel + '\'' +
                ", user_name='" + user_name + '\'' +
                '}';
    }
}
