// Stand-in for Firebase App Indexing's Action: a user action on a page, made by builders.Actions.
package com.google.firebase.appindexing;

public interface Action {
}
