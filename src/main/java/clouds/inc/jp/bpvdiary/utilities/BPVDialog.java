/*
 * Shows a message dialog with a single OK button. The three showOkDialog overloads chain into one:
 * without a listener the call passes null, and without a cancelable flag it passes true. The
 * optional Listener is told when the dialog goes away.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import clouds.inc.jp.bpvdiary.R;

/**
 * <p>Comment: Bloodpressure-Diary用のダイアログを表示する
 */
public final class BPVDialog {

    public static interface Listener {
        void onClose();
    }

    public static void showOkDialog(final Context context, final String alertMessage) {
        showOkDialog(context, alertMessage, null);
    }

    public static void showOkDialog(final Context context, final String alertMessage,
                                    final Listener listener) {

        showOkDialog(context, alertMessage, true, listener);
    }

    public static void showOkDialog(final Context context, final String alertMessage,
                                    final boolean cancelable, final Listener listener) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(alertMessage);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setPositiveButton(R.string.data_validation_dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        _dialog.dismiss();
                    }
                });
        // onClose is hooked to dismissal rather than to the OK button. It therefore also runs when
        // a cancelable dialog is closed by the back key or a touch outside; the OK handler only
        // dismisses.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A null listener is allowed and nothing is notified.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        alertDialogBuilder.create().show();
    }

}
