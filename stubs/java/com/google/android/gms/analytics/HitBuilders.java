/*
 * Stand-in for the Google Analytics SDK: builders of hits, which are plain maps here.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class EventBuilder {
        /**
         * Hits use plain key names and carry no hit type here, unlike the SDK's hit parameters.
         */
        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return mHit;
        }
    }
}
