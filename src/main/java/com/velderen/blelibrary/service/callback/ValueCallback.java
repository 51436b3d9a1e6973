/*
 * Base listener with onValue for one int, extended by sibling callback interfaces.
 */
package com.velderen.blelibrary.service.callback;

public interface ValueCallback {

    void onValue(final int value);

}
