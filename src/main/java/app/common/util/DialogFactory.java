/*
 * Static helpers that build AlertDialogs on the given context and show them at once. Each button
 * is wired to a passed callback or to nothing, and with nothing it only closes the dialog. The
 * fragment variants first check that the fragment still has an activity. Account deletion instead
 * goes through a DialogFragment added under a fixed tag, which blocks duplicates and lets the
 * fragment manager recreate the dialog. Its confirm button calls the account API and, on success,
 * logs out and reopens the main screen.
 */
package app.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.DialogAction;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * Builds the app's alert dialogs. Every create/show method shows the dialog it builds; the
 * returned dialog lets a screen keep it (setDialog) and dismiss it later.
 */
public class DialogFactory {

    private static final String DELETE_ACCOUNT_TAG = "delete_account_dialog";

    private DialogFactory() {
    }

    /**
     * A list of actions; tapping one dismisses the dialog and runs its action with the dialog.
     */
    public static AlertDialog createChoiceDialog(List<DialogAction> actions, Context context) {
        // Titles are copied in list order, so the tapped index which picks the matching action.
        String[] titles = new String[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            titles[i] = actions.get(i).getTitle();
        }
        return new AlertDialog.Builder(context)
                .setItems(titles, (dialog, which) -> {
                    // Dismissed before the action runs; an item whose action is null only closes
                    // the dialog.
                    dialog.dismiss();
                    DialogAction action = actions.get(which);
                    if (action.getAction() != null) {
                        action.getAction().call(dialog);
                    }
                })
                .show();
    }

    /**
     * Asks to confirm the message with the given id: OK runs onConfirm, Cancel calls onDecline.
     */
    public static AlertDialog createConfirmDialogById(Context context, int messageId, Action0 onConfirm, DialogInterface.OnClickListener onDecline) {
        // Not cancelable, so back and outside taps don't close it and the user must pick a button;
        // a null onDecline makes Cancel only close it.
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogOkButton, (dialog, which) -> {
                    if (onConfirm != null) {
                        onConfirm.call();
                    }
                })
                .setNegativeButton(R.string.dialogCancelButton, onDecline)
                .show();
    }

    public static AlertDialog createErrorDialog(Context context, String message) {
        // The title is the generic error string and the message is shown as given.
        return createMessageDialog(context, context.getString(R.string.error), message);
    }

    /**
     * Shows the error over the fragment's activity; null when the fragment is not attached.
     */
    @Nullable
    public static AlertDialog createErrorDialogForFragment(Fragment fragment, String message) {
        // getActivity is null once the fragment is detached, for example when a request ends after
        // the user left the screen; the message is then dropped.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return null;
        }
        return createErrorDialog(activity, message);
    }

    /**
     * An error with the message as its only text, or the generic error text when there is none.
     */
    public static AlertDialog createErrorMessageDialog(Context context, String message) {
        // Null or empty text falls back to the generic message, so the body is never blank.
        if (message == null || message.isEmpty()) {
            message = context.getString(R.string.unexpected_error_occurred);
        }
        return createMessageDialog(context, null, message);
    }

    public static AlertDialog createMessageDialog(Context context, String title, String message) {
        // A null listener on OK means the button only closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialogOkButton, null)
                .show();
    }

    @Nullable
    public static AlertDialog createMessageDialogForFragment(Fragment fragment, String title, String message) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return null;
        }
        return createMessageDialog(activity, title, message);
    }

    /**
     * A message dialog whose listener runs however the dialog is closed.
     */
    public static AlertDialog createMessageDialogWithDismiss(Context context, String title, String message, DialogInterface.OnDismissListener onDismiss) {
        // The dialog stays cancelable, so the dismiss listener also runs on back presses and
        // outside taps, not only on OK.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialogOkButton, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    public static AlertDialog createOkDialog(Context context, String message) {
        return createMessageDialog(context, null, message);
    }

    /**
     * A dialog whose title is the text, for short notices such as a wrong time.
     */
    public static AlertDialog createWrongTitleDialog(Context context, String title) {
        // The message is null, so only the title and OK appear.
        return createMessageDialog(context, title, null);
    }

    public static AlertDialog showConfirmDialog(Context context, String message, Action0 onConfirm) {
        return showConfirmDialog(context, message, onConfirm, null);
    }

    /**
     * Asks to confirm the message: OK runs onConfirm, Cancel runs onCancel; either may be null.
     */
    public static AlertDialog showConfirmDialog(Context context, String message, Action0 onConfirm, Action0 onCancel) {
        // The dialog stays cancelable, so back or an outside tap closes it without running either
        // callback.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.dialogOkButton, (dialog, which) -> {
                    if (onConfirm != null) {
                        onConfirm.call();
                    }
                })
                .setNegativeButton(R.string.dialogCancelButton, (dialog, which) -> {
                    if (onCancel != null) {
                        onCancel.call();
                    }
                })
                .show();
    }

    /**
     * Yes runs the listener, No only closes the dialog.
     */
    public static AlertDialog showYesNoDialog(Context context, String title, String message, DialogInterface.OnClickListener onYes) {
        // Back or an outside tap closes it without calling onYes.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public static void showDeleteAccountDialog(FragmentManager fragmentManager) {
        // The tag lookup stops a second tap from adding another copy while one is already added.
        if (fragmentManager.findFragmentByTag(DELETE_ACCOUNT_TAG) != null) {
            return;
        }
        new DeleteAccountDialogFragment().show(fragmentManager, DELETE_ACCOUNT_TAG);
    }

    /**
     * Asks to confirm deleting the account; on confirmation the account is removed on the server,
     * the user is logged out and the main screen opens.
     */
    public static class DeleteAccountDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // create instead of show, because the DialogFragment shows and dismisses the dialog
            // itself and rebuilds it after a configuration change.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.remove_account)
                    .setMessage(R.string.remove_account_confirm)
                    .setPositiveButton(R.string.all_button_remove, (dialog, which) -> removeAccount())
                    .setNegativeButton(R.string.dialogCancelButton, null)
                    .create();
        }

        private void removeAccount() {
            final FragmentActivity activity = getActivity();
            // The fragment may already be detached when the button fires, and then no request is
            // sent.
            if (activity == null) {
                return;
            }
            // Only the application context is held by the callback, since the activity may be gone
            // by the time the server answers.
            final Context appContext = activity.getApplicationContext();
            // Results move to the main thread before logout and navigation. On error, logout is
            // skipped and the error goes to ApiHelper.showError.
            Application.getComponent().getAuthApi().removeAccount()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        PosAccount.logout();
                        ActivityLauncher.openMainClearTop(appContext);
                    }, ApiHelper::showError);
        }
    }
}
