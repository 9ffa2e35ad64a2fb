// Stand-in for com.google.firebase.database.ValueEventListener (firebase-database): not served; part of the in-memory database in this folder.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
