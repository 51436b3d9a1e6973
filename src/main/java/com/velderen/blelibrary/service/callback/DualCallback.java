package com.velderen.blelibrary.service.callback;

/**
 * Delivers two ints at once, named as bytes, plus the inherited onValue.
 */
public interface DualCallback extends ValueCallback{

    void onDual(final int byte1, final int byte2);

}
