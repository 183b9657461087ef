/*
 * Stand-in for Auth0 Lock's LockException: a sign-in the Lock screen could not complete.
 */
package com.auth0.android.lock.utils;

public class LockException extends Exception {

    public LockException(String message) {
        super(message);
    }
}
