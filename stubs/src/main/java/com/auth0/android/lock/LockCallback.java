/*
 * Stand-in for Auth0 Lock's LockCallback (the Lock sign-in UI library is a sign-in service's
 * screen and is not rebuilt here). Lock reports every outcome of its screen through it.
 */
package com.auth0.android.lock;

import com.auth0.android.lock.utils.LockException;
import com.auth0.android.result.Credentials;

public interface LockCallback {

    void onAuthentication(Credentials credentials);

    void onCanceled();

    void onError(LockException error);
}
