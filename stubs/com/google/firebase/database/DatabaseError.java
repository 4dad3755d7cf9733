/*
 * Stand-in for the Firebase Realtime Database's error: here for the listeners' signatures, as
 * nothing in the in-memory database fails.
 */
package com.google.firebase.database;

public class DatabaseError {
}
