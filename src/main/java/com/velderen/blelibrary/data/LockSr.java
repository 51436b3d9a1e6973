/*
 * Holds the eight bits of a lock status byte as separate flags, filled by FrameCodec.decodeLockSr
 * so that bitN equals (value >>> N) & 1; for example, 0x05 sets bit0 and bit2. There are no
 * getters, so the flags can be read only through toString, which prints bitN as dN.
 */
package com.velderen.blelibrary.data;

/**
 * 锁的状态
 */

public class LockSr {
    /**
     * The false defaults matter: decodeLockSr calls a setter only for a 1 bit, so every 0 bit
     * keeps this initial value.
     */
    private boolean bit0 = false;
    private boolean bit1 = false;
    private boolean bit2 = false;
    private boolean bit3 = false;
    private boolean bit4 = false;
    private boolean bit5 = false;
    private boolean bit6 = false;
    private boolean bit7 = false;

    public void setBit0(boolean bit0) {
        this.bit0 = bit0;
    }

    public void setBit1(boolean bit1) {
        this.bit1 = bit1;
    }

    public void setBit2(boolean bit2) {
        this.bit2 = bit2;
    }

    public void setBit3(boolean bit3) {
        this.bit3 = bit3;
    }

    public void setBit4(boolean bit4) {
        this.bit4 = bit4;
    }

    public void setBit5(boolean bit5) {
        this.bit5 = bit5;
    }

    public void setBit6(boolean bit6) {
        this.bit6 = bit6;
    }

    public void setBit7(boolean bit7) {
        this.bit7 = bit7;
    }

    @Override
    public String toString() {
        return "LockSr{" +
                "d0=" + bit0 +
                ", d1=" + bit1 +
                ", d2=" + bit2 +
                ", d3=" + bit3 +
                ", d4=" + bit4 +
                ", d5=" + bit5 +
                ", d6=" + bit6 +
                ", d7=" + bit7 +
                '}';
    }
}
