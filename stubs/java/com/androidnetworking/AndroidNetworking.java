/*
 * Stand-in for the Fast Android Networking library (not served by any registry here): a small
 * working replacement with only the members this app calls. It hands the real work on to OkHttp.
 */
package com.androidnetworking;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder put(String url) {
        return new ANRequest.Builder("PUT", url);
    }

    public static ANRequest.Builder delete(String url) {
        return new ANRequest.Builder("DELETE", url);
    }
}
