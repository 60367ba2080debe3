/*
 * Switches a placeholder view's visibility as a Picasso load goes on: it is shown at construction
 * and on error, and hidden on success. A null placeholder turns every step into a no-op.
 */
package com.mirotra.customer.core.common.misc;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Picasso callback for an image with a placeholder view (usually a letter) behind it: the
 * placeholder shows while the image loads and when it fails, and hides once the image is in.
 */
public class PlaceholderTarget implements Callback {

    private final View placeholder;

    public PlaceholderTarget(View placeholder) {
        this.placeholder = placeholder;
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess() {
        if (placeholder != null) {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout, so the views
            // around it do not move.
            placeholder.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError(Exception e) {
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
        }
    }
}
