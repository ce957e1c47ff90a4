// Stand-in for Firebase Realtime Database's DataSnapshot: a value from the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object v = value;
        for (String key : path.split("/")) v = v instanceof Map ? ((Map<?, ?>) v).get(key) : null;
        return new DataSnapshot(v);
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
