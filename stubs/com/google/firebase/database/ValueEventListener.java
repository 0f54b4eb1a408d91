// Stand-in for Firebase Realtime Database (the game's server, not served): a read's answer.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
