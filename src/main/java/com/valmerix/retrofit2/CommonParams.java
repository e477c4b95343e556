package com.valmerix.retrofit2;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of a request, added value first, then key.
 */
public class CommonParams {
    private final Map<String, String> map;

    public CommonParams(Builder builder) {
        // Shares the builder's map rather than copying it, so later adds to the builder show up
        // here.
        map = builder.map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public static class Builder {
        private final Map<String, String> map = new HashMap<>();

        /**
         * A null value, such as the token of a user who has not signed in, is left out: a form
         * field can't carry null.
         */
        public Builder add(Object value, String key) {
            if (value != null) {
                // String.valueOf turns 5 into "5". Adding the same key again keeps the last value.
                map.put(key, String.valueOf(value));
            }
            return this;
        }
    }
}
