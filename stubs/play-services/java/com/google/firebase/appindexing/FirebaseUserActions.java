// Stand-in for Firebase App Indexing's FirebaseUserActions: keeps the actions started and ended.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

/**
 * start and end return void rather than a Task, and only append the action to lists that nothing
 * reads.
 */
public final class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final List<Action> started = new ArrayList<>();
    private final List<Action> ended = new ArrayList<>();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Action action) {
        started.add(action);
    }

    public synchronized void end(Action action) {
        ended.add(action);
    }

}
