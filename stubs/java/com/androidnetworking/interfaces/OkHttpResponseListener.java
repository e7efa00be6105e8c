/*
 * Stand-in for the Fast Android Networking library: the callback of getAsOkHttpResponse.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
