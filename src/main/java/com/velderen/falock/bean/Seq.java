package com.velderen.falock.bean;

/**
 * 时间同步数据: the seq to sync and the two keys the lock checks.
 */
public class Seq {

    private int seq;
    private int key1;
    private int key2;

    public int getSeq() {
        return seq;
    }

    public int getKey1() {
        return key1;
    }

    public int getKey2() {
        return key2;
    }

    @Override
    public String toString() {
        return "Seq{" +
                "seq=" + seq +
                ", key1=" + key1 +
                ", key2=" + key2 +
                '}';
    }
}
