// Stand-in for Firebase Realtime Database (the game's server, not served): a read of one path,
// optionally ordered by a child's value and cut to the last N children.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderByChild;
    private final int limitToLast;

    Query(FirebaseDatabase database, String path, String orderByChild, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String childKey) {
        return new Query(database, path, childKey, limitToLast);
    }

    /**
     * A limit of zero or less means no limit here, whereas Firebase throws
     * IllegalArgumentException.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderByChild, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = read();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private DataSnapshot read() {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        synchronized (database) {
            Object value = DataSnapshot.copy(DatabaseReference.get(database.root, path));
            if (orderByChild == null || !(value instanceof Map)) {
                return new DataSnapshot(key, value, null);
            }
            List<DataSnapshot> children = new DataSnapshot(key, value, null).childList();
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    int byValue = compareValues(a.child(orderByChild).getValue(), b.child(orderByChild).getValue());
                    return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
                }
            });
            if (limitToLast > 0 && children.size() > limitToLast) {
                children = new ArrayList<>(children.subList(children.size() - limitToLast, children.size()));
            }
            return new DataSnapshot(key, value, children);
        }
    }

    /** The server's order of child values: missing, booleans, numbers, strings, then nodes. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
