/*
 * Bottom-sheet callback that closes the given MenuItemFragment when the sheet is dragged below its
 * collapsed height, and ignores state changes.
 */
package app.fragments;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class DismissSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final MenuItemFragment dialog;

    DismissSheetCallback(MenuItemFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // Material reports a negative offset only while the sheet moves between collapsed and
        // hidden, so any drag past collapsed dismisses the dialog.
        if (slideOffset < 0)
            dialog.dismiss();
    }
}
