/*
 * Stand-in for Firebase Authentication's sign-in result: the app only waits for it.
 */
package com.google.firebase.auth;

public class AuthResult {
}
