// Stand-in for Firebase App Indexing's FirebaseAppIndex: keeps the indexables it is updated with.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private final List<Indexable> updated = new ArrayList<>();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public synchronized void update(Indexable... indexables) {
        updated.addAll(Arrays.asList(indexables));
    }
}
