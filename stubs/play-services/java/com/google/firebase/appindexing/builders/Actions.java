// Stand-in for Firebase App Indexing's builders.Actions: makes view actions on a named page.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {
    private Actions() {
    }

    public static Action newView(String name, String url) {
        String text = "Action(view, " + name + ", " + url + ")";
        return new Action() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
