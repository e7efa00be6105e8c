/*
 * Stand-in for the Google Analytics SDK: a tracker that keeps the screen name and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
