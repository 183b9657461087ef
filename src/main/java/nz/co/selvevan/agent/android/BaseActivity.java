/*
 * Gives every screen of the app the same base. View models come from ViewModelProviders with the
 * shared ViewModelFactory and live in this activity's store. A ProgressBar is laid over the
 * content on demand, the Up arrow acts as Back, and permission results go on to PermissionHelper
 * after the framework has seen them. Fragments reach the loading indicator through this class, so
 * the activity hosting a BaseFragment must be a BaseActivity.
 */
package nz.co.selvevan.agent.android;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import nz.co.selvevan.agent.android.helpers.PermissionHelper;

/**
 * Base of the app's activities: view models scoped to the activity, a loading indicator over the
 * content, Up as Back, and permission results handed to PermissionHelper.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until the first showLoading; after that the same view is reused.
     */
    private ProgressBar loadingView;

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        // The provider keeps one instance per class in this activity's store, so repeated calls,
        // and calls after a rotation, get the same model. The factory is consulted only when the
        // store has none.
        return ViewModelProviders.of(this, ViewModelFactory.getInstance(getApplication())).get(modelClass);
    }

    public Context getContext() {
        return this;
    }

    /**
     * The indicator is added over the content on first use and only shown or hidden after that,
     * so either call may run more than once.
     */
    public void showLoading() {
        if (loadingView == null) {
            // android.R.id.content is a FrameLayout, so the centre gravity places the bar in the
            // middle. Being added last, it is drawn above the content.
            loadingView = new ProgressBar(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Before any showLoading there is nothing to hide.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow does what Back does on each screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first so the support library can route results to the fragments that asked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
