/*
 * Extends ValueCallback with onError, which delivers one integer code.
 */
package com.velderen.blelibrary.service.callback;

public interface ErrorCallback extends ValueCallback{

    void onError(final int code);

}
