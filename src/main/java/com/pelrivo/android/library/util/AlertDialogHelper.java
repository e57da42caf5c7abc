package com.pelrivo.android.library.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Shows the app's simple dialogs: alerts and messages with one button, and questions with a
 * positive and a negative button. A button without a listener just closes the dialog; a
 * listener gets {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE}
 * as {@code which}.
 */
public final class AlertDialogHelper {

    private static final String TAG = AlertDialogHelper.class.getSimpleName();

    private static final String BUTTON_OK = "OK";
    private static final String BUTTON_CANCEL = "Abbrechen";
    private static final String BUTTON_YES = "Ja";
    private static final String BUTTON_NO = "Nein";

    private AlertDialogHelper() {
    }

    /**
     * Shows an alert with an OK button that closes it.
     */
    public static void showAlert(Context context, String title, String message) {
        show(context, title, message, BUTTON_OK, null, null);
    }

    /**
     * Shows an alert with an OK button; the listener (may be null) hears the click.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        show(context, title, message, BUTTON_OK, null, listener);
    }

    /**
     * Shows an alert with an OK button that closes it.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        show(context, title, message, BUTTON_OK, null, null);
    }

    /**
     * Shows an alert with an OK and a cancel button; the listener hears both.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        show(context, title, message, BUTTON_OK, BUTTON_CANCEL, listener);
    }

    /**
     * Asks a yes/no question; the listener hears both answers.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        show(context, title, message, BUTTON_YES, BUTTON_NO, listener);
    }

    /**
     * Shows a message with an OK button; the listener hears the click.
     */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        show(context, title, message, BUTTON_OK, null, listener);
    }

    /**
     * Shows a dialog with the given button texts; the listener hears both buttons.
     */
    public static void showDialog(Context context, String title, String message, String positiveButton, String negativeButton, DialogInterface.OnClickListener listener) {
        show(context, title, message, positiveButton, negativeButton, listener);
    }

    /**
     * Shows a message with an OK button that closes it.
     */
    public static void showMessage(Context context, String title, String message) {
        show(context, title, message, BUTTON_OK, null, null);
    }

    /**
     * Shows a message with an OK button that closes it.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        show(context, title, message, BUTTON_OK, null, null);
    }

    /**
     * Builds and shows the dialog. An empty title leaves the title bar out; a null negative text
     * leaves the negative button out.
     */
    private static void show(Context context, String title, String message, String positiveButton, String negativeButton, final DialogInterface.OnClickListener listener) {
        Logger.d(TAG, "show dialog '" + title + "': " + message);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(positiveButton, clickListener);
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, clickListener);
        }
        builder.show();
    }
}
