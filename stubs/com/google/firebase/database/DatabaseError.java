// Stand-in for Firebase Realtime Database's DatabaseError (the in-memory store never cancels).
package com.google.firebase.database;

public class DatabaseError {
    public Exception toException() {
        return new Exception("database error");
    }
}
