/*
 * Bottom sheet callback bound to one ModifierItemFragment, dismissing it when the sheet slides and
 * ignoring state changes.
 */
package app.fragments;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class ModifierSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final ModifierItemFragment owner;

    ModifierSheetCallback(ModifierItemFragment owner) {

        this.owner = owner;
    }

    // any slide of the sheet closes it
    @Override
    public void onSlide(View view, float v) {

        owner.dismiss();
    }

    @Override
    public void onStateChanged(View view, int i) {

    }
}
