// Stand-in for the Firebase Realtime Database (not served here): the value stored at a path.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
