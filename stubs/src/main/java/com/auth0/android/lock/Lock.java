/*
 * Stand-in for Auth0 Lock (com.auth0.android:lock), the sign-in screen of the Auth0 service.
 * It keeps the builder members the app calls; build() listens for the outcome that LockActivity
 * broadcasts and hands it to the app's callback.
 */
package com.auth0.android.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.auth0.android.Auth0;
import com.auth0.android.lock.utils.LockException;
import com.auth0.android.result.Credentials;

public class Lock {

    static final String ACTION_AUTHENTICATION = "com.auth0.android.lock.action.Authentication";
    static final String ACTION_CANCELED = "com.auth0.android.lock.action.Canceled";
    static final String ACTION_ERROR = "com.auth0.android.lock.action.Error";

    private final Builder options;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (ACTION_AUTHENTICATION.equals(data.getAction())) {
                options.callback.onAuthentication(new Credentials(data.getStringExtra("id_token"),
                        data.getStringExtra("access_token"), data.getStringExtra("token_type"),
                        data.getStringExtra("refresh_token"), data.getLongExtra("expires_in", 0)));
            } else if (ACTION_CANCELED.equals(data.getAction())) {
                options.callback.onCanceled();
            } else {
                options.callback.onError(new LockException(data.getStringExtra("error")));
            }
        }
    };

    private Lock(Builder options, Context context) {
        this.options = options;
        IntentFilter filter = new IntentFilter(ACTION_AUTHENTICATION);
        filter.addAction(ACTION_CANCELED);
        filter.addAction(ACTION_ERROR);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static Builder newBuilder(Auth0 account, LockCallback callback) {
        return new Builder(account, callback);
    }

    public Intent newIntent(Context context) {
        return new Intent(context, LockActivity.class)
                .putExtra("client_id", options.account.getClientId())
                .putExtra("domain", options.account.getDomainUrl())
                .putExtra("scope", options.scope)
                .putExtra("audience", options.audience)
                .putExtra("closable", options.closable);
    }

    public void onDestroy(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static class Builder {
        private final Auth0 account;
        private final LockCallback callback;
        private String scope;
        private String audience;
        private boolean closable;

        private Builder(Auth0 account, LockCallback callback) {
            this.account = account;
            this.callback = callback;
        }

        public Builder withScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder withAudience(String audience) {
            this.audience = audience;
            return this;
        }

        public Builder closable(boolean closable) {
            this.closable = closable;
            return this;
        }

        // Log in is the only mode this stand-in's screen has.
        public Builder allowLogIn(boolean allow) {
            return this;
        }

        /**
         * The argument is ignored here; in Auth0 Lock it shows or hides the link for resetting a
         * password.
         */
        public Builder allowForgotPassword(boolean allow) {
            return this;
        }

        /**
         * The argument is ignored here; in Auth0 Lock it turns the sign-up mode on or off.
         */
        public Builder allowSignUp(boolean allow) {
            return this;
        }

        public Lock build(Context context) {
            return new Lock(this, context);
        }
    }
}
