/*
 * Dialog fragment base that logs lifecycle events under a subclass-supplied tag. It tracks at most
 * one Dialog and one PopupMenu: setting a new one dismisses the previous one, and onPause
 * dismisses both. Its own dismissal is forwarded to an optional listener, which
 * BaseFragment.showDialogFragment uses to forget it.
 */
package app.ui.base2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import app.common.util.AppLogger;

public abstract class BaseDialogFragment extends DialogFragment {
    protected abstract String getLogTag();

    private Dialog dialog;
    private PopupMenu popup;
    private DialogInterface.OnDismissListener dismissListener;

    protected void setDialog(Dialog dialog) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (dialog != null) {
            this.dialog = dialog;
            // Dialog keeps a single dismiss listener, so this replaces any listener the caller
            // set. It clears the field so that a dialog the user already closed is not dismissed
            // again later.
            this.dialog.setOnDismissListener(dialogInterface -> this.dialog = null);
        }
    }

    protected void setPopup(PopupMenu popup) {
        if (this.popup != null) {
            this.popup.dismiss();
            this.popup = null;
        }
        // The popup must not be null here, because its dismiss listener is set unconditionally.
        this.popup = popup;
        this.popup.setOnDismissListener(menu -> this.popup = null);
    }

    public void setDismissListener(DialogInterface.OnDismissListener onDismiss) {
        this.dismissListener = onDismiss;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info(getLogTag(), "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        AppLogger.info(getLogTag(), "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        AppLogger.info(getLogTag(), "onDismiss");
        // The external listener runs after DialogFragment's own dismissal handling.
        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onPause() {
        AppLogger.info(getLogTag(), "onPause");
        super.onPause();
        // Tracked dialogs and popups do not survive a pause. Both fields are nulled here as well
        // as in their dismiss listeners.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (this.popup != null) {
            this.popup.dismiss();
            this.popup = null;
        }
    }

    @Override
    public void onResume() {
        AppLogger.info(getLogTag(), "onResume");
        super.onResume();
    }

}
