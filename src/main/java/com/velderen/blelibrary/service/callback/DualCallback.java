package com.velderen.blelibrary.service.callback;

/**
 * Delivers two ints at once, plus the inherited onValue.
 */
public interface DualCallback extends ValueCallback{

    void onDual(final int result, final int battery);

}
