/*
 * Wraps AlertDialog.Builder for the app's dialogs: simple messages, confirmations with an optional
 * second button, a single-choice list, and error messages that fall back to a general text. Each
 * method builds and shows its dialog at once and returns nothing, so results arrive only through
 * the listeners passed in. The context must be one that can show a dialog, such as an activity.
 */
package nz.co.selvevan.agent.android.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.data.repository.ErrorType;

/**
 * Shows the app's alert dialogs.
 */
public class DialogHelper {

    public static void showMessage(Context context, int message) {
        // message is a string resource id; a null listener on OK means the button only closes the
        // dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * A negative label of -1 leaves the dialog with the positive button only.
     */
    public static void showConfirmDialog(Context context, int message,
                                         int positive, DialogInterface.OnClickListener positiveListener,
                                         int negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener);
        // Any value other than -1 is taken as a string resource id.
        if (negative != -1) {
            builder.setNegativeButton(negative, negativeListener);
        }
        builder.show();
    }

    /**
     * Single-choice list of the array's items with checked selected. The listeners read the
     * choice from the dialog's list view.
     */
    public static void showOptionsDialog(Context context, int title, int options, int checked,
                                         int positive, DialogInterface.OnClickListener positiveListener,
                                         int negative, DialogInterface.OnClickListener negativeListener) {
        // The item listener is null, so tapping an item only moves the check and leaves the dialog
        // open; a checked value of -1 starts with nothing checked.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(options, checked, null)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }

    /**
     * A missing message shows the general error.
     */
    public static void showErrorMessage(Context context, String message) {
        // The fallback covers only null; an empty string shows an empty message.
        new AlertDialog.Builder(context)
                .setMessage(message != null ? message : context.getString(R.string.error_general))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The error may be null, when the server's error is not one the app knows.
     */
    public static void showErrorMessage(Context context, ErrorType error) {
        // Both overloads end in the String version, so null from either path gives the general
        // error.
        showErrorMessage(context, error != null ? error.getMessage() : null);
    }
}
