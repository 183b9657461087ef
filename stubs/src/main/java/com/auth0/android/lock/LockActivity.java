/*
 * Stand-in for Auth0 Lock's LockActivity: asks for email and password, gets the tokens from the
 * Auth0 domain (the backend stand-in's /oauth/token when the app points there) through the real
 * Auth0 API client, and broadcasts the outcome to Lock. Back cancels when Lock is closable.
 */
package com.auth0.android.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;

public class LockActivity extends Activity {

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> logIn());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(email);
        layout.addView(password);
        layout.addView(logIn);
        setContentView(layout);
    }

    private void logIn() {
        Auth0 account = new Auth0(getIntent().getStringExtra("client_id"), getIntent().getStringExtra("domain"));
        account.setOIDCConformant(true);
        // The connection name is fixed here and the fields are sent unchecked; Auth0 Lock takes
        // its connections from the application's settings and validates the email and password
        // before sending.
        new AuthenticationAPIClient(account)
                .login(email.getText().toString(), password.getText().toString(), "Username-Password-Authentication")
                .setScope(getIntent().getStringExtra("scope"))
                .setAudience(getIntent().getStringExtra("audience"))
                .start(new BaseCallback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        finishWith(new Intent(Lock.ACTION_AUTHENTICATION)
                                .putExtra("id_token", credentials.getIdToken())
                                .putExtra("access_token", credentials.getAccessToken())
                                .putExtra("token_type", credentials.getType())
                                .putExtra("refresh_token", credentials.getRefreshToken())
                                .putExtra("expires_in", credentials.getExpiresIn() == null ? 0 : credentials.getExpiresIn()));
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        finishWith(new Intent(Lock.ACTION_ERROR).putExtra("error", error.getDescription()));
                    }
                });
    }

    // The API client answers on its own thread; the outcome is sent from the main thread.
    private void finishWith(final Intent result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("closable", false)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Lock.ACTION_CANCELED));
            super.onBackPressed();
        }
    }
}
