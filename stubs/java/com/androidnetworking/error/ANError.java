/*
 * Stand-in for the Fast Android Networking library: the error of a request that got no response.
 */
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }

    /** 0: there was no HTTP response. */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorDetail() {
        return "connectionError";
    }

    public String getErrorBody() {
        return null;
    }

    public Response getResponse() {
        return null;
    }
}
