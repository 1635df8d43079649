// Stand-in for the Firebase Realtime Database (not served here): a path into the in-memory tree.
// setValue stores the object; listeners on the path and on its parents get the stored value on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {
    private static final Map<String, Object> root = new LinkedHashMap<>();
    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(path + "/" + key);
    }

    /**
     * Keys here are random and do not sort in creation order, unlike Firebase push keys, which
     * start with a timestamp.
     */
    public DatabaseReference push() {
        return child("-" + UUID.randomUUID().toString().replace("-", ""));
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @SuppressWarnings("unchecked")
    public synchronized void setValue(Object value) {
        Map<String, Object> node = root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(keys[keys.length - 1], value);
        // Only this path and its ancestors are told of the change; Firebase also fires listeners
        // below a written path whose data changed.
        for (String p = path; ; p = p.substring(0, p.lastIndexOf('/'))) {
            new DatabaseReference(p).notifyListeners();
            if (p.indexOf('/') < 0) {
                break;
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        list.add(listener);
        deliver(listener);
        return listener;
    }

    private void notifyListeners() {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            for (ValueEventListener listener : list) {
                deliver(listener);
            }
        }
    }

    private void deliver(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(read());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private Object read() {
        Object node = root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }
}
