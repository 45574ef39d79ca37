// Stand-in for the restclient library's Headers: ordered name/value pairs, names case-insensitive.
package com.huawei.hms.framework.network.restclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Headers {
    private final List<String[]> pairs;

    private Headers(List<String[]> pairs) {
        this.pairs = Collections.unmodifiableList(new ArrayList<>(pairs));
    }

    public String get(String name) {
        for (String[] p : pairs) {
            if (p[0].equalsIgnoreCase(name)) {
                return p[1];
            }
        }
        return null;
    }

    public List<String[]> pairs() {
        return pairs;
    }

    public Builder newBuilder() {
        Builder b = new Builder();
        b.pairs.addAll(pairs);
        return b;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            sb.append(p[0]).append(": ").append(p[1]).append('\n');
        }
        return sb.toString();
    }

    public static final class Builder {
        private final List<String[]> pairs = new ArrayList<>();

        public Builder add(String name, String value) {
            if (name != null && value != null) {
                pairs.add(new String[] {name, value});
            }
            return this;
        }

        public Builder set(String name, String value) {
            removeAll(name);
            return add(name, value);
        }

        public Builder removeAll(String name) {
            pairs.removeIf(p -> p[0].equalsIgnoreCase(name));
            return this;
        }

        public Headers build() {
            return new Headers(pairs);
        }
    }
}
