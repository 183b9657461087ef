/*
 * Stand-in for Auth0 Lock's AuthenticationCallback: the callback an app extends to hear of a
 * sign-in, a cancel or an error.
 */
package com.auth0.android.lock;

public abstract class AuthenticationCallback implements LockCallback {
}
