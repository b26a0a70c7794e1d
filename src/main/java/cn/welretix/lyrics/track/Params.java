/*
 * Builder for tracking event parameters. of() starts a HashMap with one entry, and put() adds more
 * entries and returns the builder for chaining. Example: of("a", 1).put("b", 2) holds a=1 and b=2,
 * in HashMap order. Putting an existing key replaces its value. getMap returns the builder's own
 * map, so later puts appear in a map obtained earlier.
 */
package cn.welretix.lyrics.track;

import java.util.HashMap;
import java.util.Map;

public class Params {


    public static Builder of(String key, Object value) {
        return new Builder(key, value);
    }

    public static class Builder {
        Map<String, Object> map = new HashMap<>();

        private Builder(String key, Object value) {
            put(key, value);
        }

        public Map<String, Object> getMap() {
            return map;
        }

        public Builder put(String key, Object value) {
            map.put(key, value);
            return this;
        }


        @Override
        public String toString() {
            return map.toString();
        }
    }

}
