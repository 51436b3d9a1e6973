/*
 * Data holder for one unlock record, with time text, name, nickname and an integer type, read
 * through getters.
 */
package com.velderen.falock.bean;

/**
 * 开锁记录: created_at is "yyyy-MM-dd HH:mm:ss", type 11-14 the way the lock was opened.
 */
public class OpenLogs {

    /**
     * The time stays as text, so callers that need a date must parse it themselves.
     */
    private String created_at;
    private String name;
    private String nick_name;
    private int type;

    public String getCreated_at() {
        return created_at;
    }

    public String getName() {
        return name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "OpenLogs{" +
                "created_at='" + created_at + '\'' +
                ", name='" + name + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", type=" + type +
                '}';
    }
}
