/*
 * Mutable data holder for a lock's master, with a user id, a name and a phone number. Each field
 * has a getter and a setter, and toString lists all three.
 */
package com.velderen.falock.bean;

/**
 * 锁的管理员 (master of a lock in the lock list replies).
 */
public class Master {

    private int uid;
    private String name;
    private String tel;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    public String toString() {
        return "Master{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", tel='" + tel + '\'' +
                '}';
    }
}
