// Stand-in for Firebase Realtime Database's DatabaseReference: reads and writes the in-memory tree, calls listeners on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final List<DatabaseReference> watched = new ArrayList<DatabaseReference>();
    private final FirebaseDatabase db;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<ValueEventListener>();

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(db, path + "/" + name);
    }

    /** 리스너는 등록할 때 한 번, 그리고 값이 바뀔 때마다 불린다(값이 없으면 null). */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (watched) {
            listeners.add(listener);
            if (!watched.contains(this)) watched.add(this);
        }
        notify(listener);
        return listener;
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (watched) {
            Map<String, Object> node = db.root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) node.put(keys[i], next = new HashMap<String, Object>());
                node = (Map<String, Object>) next;
            }
            node.put(keys[keys.length - 1], value);
            // After any write, every listener on every watched path is called, even if its value
            // did not change, unlike Firebase, which fires only for changed locations.
            for (DatabaseReference ref : watched)
                for (ValueEventListener l : ref.listeners) ref.notify(l);
        }
    }

    private void notify(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(db.root).child(path);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
