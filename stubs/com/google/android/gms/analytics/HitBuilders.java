/*
 * Stand-in for Google Analytics' hit builders (not served here): each builds a plain map of the
 * hit's fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder {
        final Map<String, String> fields = new HashMap<>();

        HitBuilder(String type) {
            // The plain key "type" is used here; the real builders store Measurement Protocol
            // parameter names such as "&t", and every other field likewise.
            fields.put("type", type);
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        /** Sets the description. */
        public ExceptionBuilder setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        /** Sets whether the exception was fatal. */
        public ExceptionBuilder setFatal(boolean fatal) {
            fields.put("fatal", String.valueOf(fatal));
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        /** Sets the category. */
        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        /** Sets the action. */
        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        /** Sets the label. */
        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }
}
