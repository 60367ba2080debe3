/*
 * Adapts the three-method TextWatcher to a one-method callback. It fires during each edit with the
 * full new text and the field it came from, so one callback can serve several fields.
 */
package com.mirotra.customer.core.common.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that reports each change of a field's text, with the field, to a callback.
 */
public class TextChangeWatcher implements TextWatcher {

    public interface TextChangeCallback {
        void onTextChanged(EditText view, String text);
    }

    private final EditText view;
    private final TextChangeCallback callback;

    public TextChangeWatcher(EditText view, TextChangeCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null callback is allowed and makes the watcher do nothing. At this point s already
        // holds the text after the change.
        if (callback != null) {
            callback.onTextChanged(view, s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
