/*
 * Extends ValueCallback with onStatus, which delivers a single integer status.
 */
package com.velderen.blelibrary.service.callback;

public interface StatusCallback extends ValueCallback{

	void onStatus(final int status);

}
