package com.velderen.falock.bean;

/**
 * 开锁密钥: the password for the lock and the seq it belongs to.
 */
public class SecretKey {

    private String password;
    private int seq;

    public String getPassword() {
        return password;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public String toString() {
        return "SecretKey{" +
                "password='" + password + '\'' +
                ", seq=" + seq +
                '}';
    }
}
