/*
 * Stand-in for Firebase Authentication's signed-in user: the app only checks that one exists.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
