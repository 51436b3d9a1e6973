/*
 * Receives a LockApi request's outcome; onFailure gets two nulls when no network is found.
 */
package com.velderen.falock.api;

import okhttp3.Call;

import java.io.IOException;

public interface ApiCallback {
    void onFailure(Call call, IOException e);

    void onResponse(int code, String message, String resJson);
}
