/*
 * Extends ValueCallback with onPair, which delivers two integers, header and tail, together.
 */
package com.velderen.blelibrary.service.callback;

public interface PairCallback extends ValueCallback{

	void onPair(final int header, final int tail);

}
