/*
 * Runs the launch screen: it plays a Lottie animation and, once a user session exists, sends the
 * user to the admin dashboard or to the welcome flow. If a session is already held, the signed-in
 * animation plays and its end does the routing. Otherwise the intro animation plays, and then the
 * animation view becomes a button that opens the Lock login screen. Lock's callback passes
 * credentials to IntroViewModel.login, and loginObserver watches the LiveData it returns. A
 * successful login plays the outro animation, whose end runs the same routing. The Lock instance
 * is built on the first tap, reused after that, and released in onDestroy.
 */
package nz.co.selvevan.agent.android.intro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.auth0.android.Auth0;
import com.auth0.android.lock.AuthenticationCallback;
import com.auth0.android.lock.Lock;
import com.auth0.android.lock.LockCallback;
import com.auth0.android.lock.utils.LockException;
import com.auth0.android.result.Credentials;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.admindashboard.AdminDashboardActivity;
import nz.co.selvevan.agent.android.data.repository.ErrorType;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.data.repository.UserSession;
import nz.co.selvevan.agent.android.helpers.AppConfig;
import nz.co.selvevan.agent.android.helpers.DialogHelper;
import nz.co.selvevan.agent.android.welcome.WelcomeActivity;

public class IntroActivity extends BaseActivity implements View.OnClickListener {
    private LottieAnimationView animationView;
    private IntroViewModel viewModel;
    private Lock lock;

    /**
     * Connects the Lock login screen to the view model; both success and error go through login,
     * so loginObserver alone decides what the user sees.
     */
    private LockCallback lockCallback = new AuthenticationCallback() {
        @Override
        public void onAuthentication(Credentials credentials) {
            // Each call returns a LiveData observed with this activity as lifecycle owner, so its
            // updates stop once the activity is destroyed.
            viewModel.login(credentials).observe(IntroActivity.this, loginObserver);
        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onError(LockException error) {
            // Passes null credentials into the same login path and leaves loginObserver to show
            // whatever result comes back.
            viewModel.login(null).observe(IntroActivity.this, loginObserver);
        }
    };

    /**
     * End-of-animation handler shared by the signed-in and outro animations. It reads the session
     * when the animation ends, so a login that finished during the outro is picked up.
     */
    private AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            UserSession userSession = viewModel.getCurrentUser();

            // determine if we go to admin dashboard or go to normal welcome flow
            // we only allow user who has admin flag to dashboard
            Intent intent;
            // A null session and a non-admin session both go to the welcome flow.
            if (userSession != null && userSession.isAdmin()) {
                intent = new Intent(getContext(), AdminDashboardActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getContext(), WelcomeActivity.class);
                startActivity(intent);
            }

            // Finishing takes the intro off the back stack, so Back does not return to it.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        animationView = findViewById(R.id.animation_view);

        // view model
        viewModel = getViewModel(IntroViewModel.class);

        // check if user is already signed in
        UserSession user = viewModel.getCurrentUser();
        // A session already present skips the login screen entirely.
        if (user != null) {
            // Stats are preloaded only for non-admin users, because admins are routed to the
            // dashboard instead.
            if(!user.isAdmin()) {
                viewModel.preloadStats();
            }

            // play signed in animation
            animationView.setAnimation("Lottie/intro_signed.json");
            animationView.addAnimatorListener(animationListener);
            animationView.playAnimation();
        }
        else {
            // play intro animation
            animationView.setAnimation("Lottie/intro_not_signed.json");
            // The view becomes clickable only after the intro animation ends, so a tap cannot open
            // the login screen mid-animation.
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationView.setOnClickListener(IntroActivity.this);
                }
            });
            animationView.playAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases Lock through its own onDestroy and drops the reference so it is not reused.
        if (lock != null) {
            lock.onDestroy(this);
            lock = null;
        }
    }

    @Override
    public void onClick(View v) {
        if(v == animationView) {
            // trigger Lock
            if(lock == null) {
                Auth0 lockAuth0 = new Auth0(
                        AppConfig.auth0ClientId,
                        AppConfig.auth0Domain);

                lockAuth0.setOIDCConformant(true);

                // Asks for openid, email and profile scopes with the app's base URL as audience.
                // Sign-up is off, so only existing accounts can log in, while password reset stays
                // available.
                lock = Lock.newBuilder(lockAuth0, lockCallback)
                        .withScope("openid email profile")
                        .withAudience(AppConfig.baseUrl)
                        .closable(true)
                        .allowLogIn(true)
                        .allowForgotPassword(true)
                        .allowSignUp(false)
                        .build(this);
            }

            startActivity(lock.newIntent(this));
        }
    }

    /**
     * Handles each login state. LOADING shows the spinner. SUCCESS with a session plays the outro.
     * SUCCESS without data, or ERROR, shows a message.
     */
    private Observer<Resource<UserSession>> loginObserver = new Observer<Resource<UserSession>>() {
        @Override
        public void onChanged(@Nullable Resource<UserSession> resource) {
            handleResult(resource);
        }

        public void handleResult(@Nullable Resource<UserSession> resource) {
            if (resource == null) {
                return;
            }

            if (resource.getStatus() == Status.SUCCESS) {
                // A success that carries no session is treated as bad credentials.
                if(resource.getData() == null) {
                    hideLoading();
                    DialogHelper.showMessage(getContext(), R.string.error_credential);
                } else {
                    // Removes the click listener so the login screen cannot reopen during the
                    // outro.
                    animationView.setOnClickListener(null);

                    // play outro animation
                    animationView.setAnimation("Lottie/outro.json");
                    // When the outro ends, animationListener routes and finishes the activity.
                    animationView.addAnimatorListener(animationListener);
                    animationView.playAnimation();

                    // add delay
                    final Handler handler = new Handler();

                    // Hides the spinner 2000 ms after the outro starts; removeCallbacksAndMessages
                    // also clears anything else still queued on this handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacksAndMessages(null);

                            hideLoading();
                        }
                    }, 2000);
                }

            }
            else if (resource.getStatus() == Status.LOADING) {
                showLoading();
            }
            else if (resource.getStatus() == Status.ERROR) {
                hideLoading();

                // A non-premium agent gets an upgrade prompt whose positive button opens the
                // upgrade page in a browser; the cancel button has no listener.
                if(resource.getError() == ErrorType.NON_PREMIUM_AGENT) {
                    DialogHelper.showConfirmDialog(getContext(), R.string.error_non_premium_agent,
                            R.string.upgrade, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://get.agentportal.example/PremiumAgent"));
                                    startActivity(intent);
                                }
                            }, R.string.cancel, null
                    );
                }
                else {
                    DialogHelper.showMessage(getContext(), R.string.error_credential);
                }
            }
        }
    };
}
