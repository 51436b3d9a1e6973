/*
 * Holds three integer key values, each written through its own setter.
 */
package com.velderen.blelibrary.data;

/**
 * 密钥
 */

public class Key {
    private int sKey;
    private int pKey;
    private int aKey;

    public void setSKey(int sKey) {
        this.sKey = sKey;
    }

    public void setPKey(int pKey) {
        this.pKey = pKey;
    }

    public void setAKey(int aKey) {
        this.aKey = aKey;
    }
}
