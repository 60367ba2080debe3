/*
 * Builds and shows alert dialogs whose title, message and optional custom view live in the app's
 * own dialog layout rather than in the platform dialog's title and message. DialogBuilder collects
 * text, buttons, listeners and size settings through chained calls. It forwards buttons, the
 * cancelable flag and listeners straight to an AlertDialog.Builder, and inflates the layout only
 * in createDialog. show builds the dialog and passes it to showTransparentDialog, which displays
 * it and clears the window background.
 */
package com.mirotra.customer.core.common.misc;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.common.helpers.CollectionUtils;
import app.common.helpers.DimenUtils;

import com.mirotra.customer.core.common.views.LayoutFactory;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class DialogUtils {

    /**
     * Shows the dialog with a transparent window background, refreshing metrics before and after showing it.
     */
    public static AlertDialog showTransparentDialog(AlertDialog dialog, Context context) {
        DimenUtils.refreshMetrics();
        dialog.show();
        DimenUtils.refreshMetrics();
        // getWindow is called after show, so the background is replaced on the window of the
        // dialog now on screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    /**
     * Fluent builder: each setter returns the same instance, and nothing is built until
     * createDialog or show.
     */
    public static class DialogBuilder {
        /**
         * Receives buttons, the cancelable flag and listeners directly; title and message are
         * never passed to it.
         */
        private final AlertDialog.Builder builderContext;
        private final Context context;
        private String message;
        private CharSequence title;
        private LinearLayout container;
        private View customView;
        /**
         * Size of the custom view inside the container. A height of 0 makes it take the leftover
         * space through its weight.
         */
        private int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        private int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        /**
         * Last dialog created; each createDialog call replaces it.
         */
        private AlertDialog dialog;

        public DialogBuilder(Context context) {
            builderContext = new AlertDialog.Builder(context);
            this.context = context;
        }

        public AlertDialog createDialog() {
            LayoutInflater inflater = LayoutInflater.from(builderContext.getContext());
            // A fresh container is inflated on each call, with no parent.
            container = (LinearLayout) inflater.inflate(R.layout.dialog_pos, null);

            TextView titleField = (TextView) container.findViewById(R.id.dialogTitle);
            TextView messageField = (TextView) container.findViewById(R.id.dialogMessage);
            View messageContainer = container.findViewById(R.id.dialogMessageContainer);

            // An empty or null title removes the title view (GONE), so it takes no space.
            if (TextUtils.isEmpty(title)) {
                titleField.setVisibility(View.GONE);
            } else {
                titleField.setText(title);
            }
            // With no message, the whole message container is removed, not just the text.
            if (CollectionUtils.isNullOrEmpty(message)) {
                messageContainer.setVisibility(View.GONE);
            } else {
                messageField.setText(message);
            }
            if (customView != null) {
                // A 250 dp minimum width, converted to pixels.
                customView.setMinimumWidth(DimenUtils.dpToPx(250.0f));
                LinearLayout.LayoutParams params = LayoutFactory.createLinear(width, height, 1);
                // Zero height with weight 1 lets the custom view fill the remaining vertical space
                // of the container.
                if (height == 0) {
                    params.weight = 1.0f;
                }
                // Inserted as child 2, after the container's first two children, so the layout
                // must have at least two children or addView throws. The custom view must not
                // already have a parent, so with a custom view createDialog or show can run only
                // once per builder.
                container.addView(customView, 2, params);
            }
            builderContext.setView(container);

            dialog = builderContext.create();
            return dialog;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            builderContext.setCancelable(cancelable);
            return this;
        }

        public DialogBuilder setMessageRes(int message) {
            // The resource is resolved to text immediately and then treated like setMessage.
            this.message = builderContext.getContext().getResources().getString(message);
            return this;
        }


        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * The title is a string resource id, passed on unchanged to the platform builder.
         */
        public DialogBuilder setPositiveButton(int title, DialogInterface.OnClickListener listener) {
            builderContext.setPositiveButton(title, listener);
            return this;
        }

        public DialogBuilder setNegativeButton(int title, DialogInterface.OnClickListener listener) {
            builderContext.setNegativeButton(title, listener);
            return this;
        }

        public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builderContext.setOnCancelListener(listener);
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            builderContext.setOnDismissListener(listener);
            return this;
        }


        public DialogBuilder setNeutralButton(int title, DialogInterface.OnClickListener listener) {
            builderContext.setNeutralButton(title, listener);
            return this;
        }

        public DialogBuilder setTitleRes(int title) {
            // Resolved immediately, like setMessageRes.
            this.title = builderContext.getContext().getResources().getString(title);
            return this;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public DialogBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }


        /**
         * Builds a new dialog on every call and shows it with a transparent background.
         */
        public AlertDialog show() {
            return showTransparentDialog(createDialog(), context);
        }
    }
}
