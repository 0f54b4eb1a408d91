// Stand-in for Firebase Realtime Database (the game's server, not served): a refused read. The
// in-memory tree has no rules that refuse one, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
