/*
 * Keeps each unanswered permission request in a static map under its request code.
 * requestPermission adds an entry before asking the system. onRequestPermissionsResult, reached
 * through BaseActivity, takes the entry out and either runs the callback or shows the deny
 * message. The deny message is shown on the activity passed with the result, which need not be the
 * one that asked.
 */
package nz.co.selvevan.agent.android.helpers;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import nz.co.selvevan.agent.android.BaseActivity;
import nz.co.selvevan.agent.android.api.callbacks.ResultCallback;

/**
 * Runs an action once its permission is held, asking the user first when it is not. BaseActivity
 * hands every permission result back here.
 */
public class PermissionHelper {

    private static class PendingRequest {
        final int denyMessage;
        final ResultCallback<Void> callback;

        PendingRequest(int denyMessage, ResultCallback<Void> callback) {
            this.denyMessage = denyMessage;
            this.callback = callback;
        }
    }

    /**
     * Reusing a request code before its answer replaces the earlier entry, so only the newer
     * callback ever runs.
     */
    private static final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

    /**
     * Calls back at once when the permission is held; otherwise asks for it, and calls back when
     * it is granted or shows denyMessage when it is refused.
     */
    public static void requestPermission(BaseActivity activity, String permission, int denyMessage,
                                         int requestCode, ResultCallback<Void> callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // When the permission is already held, the callback runs synchronously and nothing is
            // stored.
            callback.onResult(null);
            return;
        }

        pendingRequests.put(requestCode, new PendingRequest(denyMessage, callback));
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Results of requests this class did not make are ignored.
     */
    public static void onRequestPermissionsResult(BaseActivity activity, int requestCode, int[] grantResults) {
        PendingRequest request = pendingRequests.get(requestCode);
        if (request == null) {
            return;
        }
        // Removed before the callback runs, so a repeated result for the same code finds nothing.
        pendingRequests.remove(requestCode);

        // Only the first result is read, matching the single permission asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            request.callback.onResult(null);
        } else {
            DialogHelper.showMessage(activity, request.denyMessage);
        }
    }
}
