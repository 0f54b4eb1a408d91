// Stand-in for Firebase Realtime Database (the game's server, not served): a copy of the data at
// one path, taken when it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<DataSnapshot> orderedChildren;

    DataSnapshot(String key, Object value, List<DataSnapshot> orderedChildren) {
        this.key = key;
        this.value = value;
        this.orderedChildren = orderedChildren;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && (valueType == int.class || valueType == Integer.class)) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        // Any other requested type is an unchecked cast, so a mismatch fails later as a
        // ClassCastException in the caller, whereas Firebase converts the value or throws
        // DatabaseException.
        return (T) value;
    }

    public DataSnapshot child(String path) {
        Object node = value instanceof Map ? DatabaseReference.get(DatabaseReference.asNode(value), path) : null;
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node, null);
    }

    public Iterable<DataSnapshot> getChildren() {
        return orderedChildren != null ? orderedChildren : childList();
    }

    List<DataSnapshot> childList() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : DatabaseReference.asNode(value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
            }
        }
        return children;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> e : DatabaseReference.asNode(value).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
