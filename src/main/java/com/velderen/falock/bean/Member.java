/*
 * Data holder for one lock member, with id, phone, nickname and room. The fields are exposed only
 * through getters, and toString lists all four.
 */
package com.velderen.falock.bean;

/**
 * 锁成员 in the member list reply.
 */
public class Member {

    private int uid;
    private String tel;
    private String nick_name;
    private String room;

    public int getUid() {
        return uid;
    }

    public String getTel() {
        return tel;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getRoom() {
        return room;
    }

    @Override
    public String toString() {
        return "Member{" +
                "uid=" + uid +
                ", tel='" + tel + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", room='" + room + '\'' +
                '}';
    }
}
