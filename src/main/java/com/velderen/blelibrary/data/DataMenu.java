/*
 * Holds the values that FrameCodec.parseFrame decodes from a frame's data section. Each value is
 * set only when its bit in the menu byte is set, so an absent int stays 0 and an absent object
 * stays null. Only version and code can be read back, through getSecond and getFirst; the other
 * values appear only in toString.
 */
package com.velderen.blelibrary.data;

/**
 * 菜单数据
 */

public class DataMenu {
    /**
     * 密钥
     */
    private Key key;
    /**
     * 序列码
     */
    private int seq;
    /**
     * 锁编号
     */
    private int lockId;
    /**
     * 蓝牙MAC,12个字节
     */
    private String mac;
    /**
     * 软件版本号z.f
     */
    private int version;

    /**
     * 锁的状态
     */
    private LockSr lockSr;

    /**
     * 取产品码
     */
    private int code;
    /**
     * 时间戳
     */
    private int timeStamp;

    public void setKey(Key key) {
        this.key = key;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    // 应答的第二个值（0F的电量）
    public int getSecond() {
        // Returns the version field, which parseFrame fills from the one byte after the mac when
        // menu bit 3 is set; otherwise it is 0.
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLockSr(LockSr lockSr) {
        this.lockSr = lockSr;
    }

    // 应答的结果或状态，在校验字节前的最后一个字节
    public int getFirst() {
        // Returns the code field, which parseFrame fills from the byte after lockSr when menu bit
        // 1 is set; otherwise it is 0.
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "DataMenu{" +
                "key=" + key +
                ", seq=" + seq +
                ", lockId=" + lockId +
                ", mac='" + mac + '\'' +
                ", v=" + version +
                ", lockSr=" + lockSr +
                ", code=" + code +
                ", ttmp=" + timeStamp +
                '}';
    }
}
