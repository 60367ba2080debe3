/*
 * Builds a numeric PIN pad in code: a disabled, masked text field, three rows of digits 1–9 and a
 * last row with a spacer, 0 and backspace, plus a logo and logout link in full-screen mode only.
 * Digit keys append to the field through onClick, capped at MAX_PIN_LENGTH, and the PinTextWatcher
 * on the field passes the first four characters to the code listener once that length is reached.
 * The listener's Boolean answer decides the outcome: false clears and shakes the field after a
 * short delay. The windowed flag, with null counting as false, picks sizes, backgrounds and which
 * extras are built; setOnCodeEnteredListener works only after buildLayout has created the watcher,
 * which every constructor does.
 */
package ui.pin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.utils.ApiLocator;
import app.common.helpers.DimenUtils;
import app.common.util.ThemeAttributes;

import com.mirotra.customer.core.common.views.PinBackspaceButton;
import com.mirotra.customer.core.common.views.PinButton;
import com.mirotra.customer.core.common.views.PinSpacerView;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class PinPadView extends LinearLayout implements View.OnClickListener {

    /**
     * Shared by the click guard and the watcher, so at this length the pad both stops accepting
     * digits and reports the code.
     */
    public static final int MAX_PIN_LENGTH = 4;

    private EditText pinField;
    private PinTextWatcher pinWatcher;
    private ImageView logoImage;
    private TextView logoutView;
    private Action0 logoutListener;
    /**
     * Null and false both select the full-screen layout; the AttributeSet constructors never
     * assign it, so they always see null.
     */
    private Boolean windowed;

    public PinPadView(Context context, Boolean windowed) {
        super(context);
        this.windowed = windowed;
        buildLayout(context, windowed);
    }

    private Button createKeyButton(final Context context, final String text, Boolean windowed) {
        final Button b = new PinButton(context);
        // Zero width with weight 1 makes the three keys of a row share its width equally, each
        // with 4 dp margins.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.bottomMargin = (int) ApiLocator.dipToPx(context, 4);
        params.topMargin = (int) ApiLocator.dipToPx(context, 4);
        params.leftMargin = (int) ApiLocator.dipToPx(context, 4);
        params.rightMargin = (int) ApiLocator.dipToPx(context, 4);
        b.setLayoutParams(params);
        b.setText(text);
        if(windowed != null && windowed) {
            b.setBackgroundResource(R.drawable.pin_button_windowed);
            b.setTextAppearance(context, R.style.PinButtonTextAppearenceWindowed);
        } else {
            b.setBackgroundResource(R.drawable.pin_button);
            b.setTextAppearance(context, R.style.PinButtonTextAppearence);
        }


        // Every digit key routes to onClick, which reads the digit back from the button label.
        b.setOnClickListener(this);

        return b;
    }

    private void buildLayout(Context context, Boolean windowed) {
        setClickable(true); // to prevent tap through

        LayoutParams params;
        float width;
        float height;

        if(windowed != null && windowed) {
            // Windowed mode fixes the pad at 360 dp tall and leaves out the blurred background,
            // logo and logout link.
            height = ApiLocator.dipToPx(context, 360);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) height);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        setLayoutParams(params);
        setOrientation(VERTICAL);
        if(windowed==null || !windowed) {
            setBackgroundResource(R.drawable.app_bg_blured);
        }
        setGravity(Gravity.CENTER);

        if(windowed==null || !windowed) {
            logoImage = new ImageView(context);
            width = ApiLocator.dipToPx(context, 220);
            height = ApiLocator.dipToPx(context, 92);
            params = new LayoutParams((int) width, (int) height);
            params.bottomMargin = (int) ApiLocator.dipToPx(context, 4);
            logoImage.setLayoutParams(params);
            logoImage.setImageDrawable(ThemeAttributes.getThemeDrawable(context, R.attr.yp_app_logo));
            addView(logoImage);
        }

        pinField = new EditText(context);
        pinField.setSingleLine();
        params = new LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.pin_text_width), LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) ApiLocator.dipToPx(context, 16);
        pinField.setLayoutParams(params);
        // Masked display; the field is disabled so it takes no focus or keyboard input and changes
        // only through the pad.
        pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinField.setGravity(Gravity.CENTER);
        pinField.setEnabled(false);
        pinField.setTextAppearance(context, ThemeAttributes.getThemeResourceId(context, R.attr.yp_auth_edit_text_style));
        pinField.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pin_text_size));
        // mutate() gives this field its own background drawable, so the white tint does not reach
        // other views sharing that drawable.
        pinField.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        pinField.setHint(R.string.passcode_hint);
        pinWatcher = new PinTextWatcher();
        // The watcher is created here with no listener; setOnCodeEnteredListener installs one
        // later.
        pinField.addTextChangedListener(pinWatcher);
        addView(pinField);

        LinearLayout digitLineLayout1 = new LinearLayout(context);
        if (windowed != null && windowed) {
            width = ApiLocator.dipToPx(context, 210);
        } else {
            width = ApiLocator.dipToPx(context, 230);
        }
        height = LayoutParams.WRAP_CONTENT;
        params = new LayoutParams((int) width, (int) height);
        digitLineLayout1.setLayoutParams(params);
        digitLineLayout1.setOrientation(HORIZONTAL);
        digitLineLayout1.setGravity(Gravity.CENTER);

        digitLineLayout1.addView(createKeyButton(context, "1", windowed));
        digitLineLayout1.addView(createKeyButton(context, "2", windowed));
        digitLineLayout1.addView(createKeyButton(context, "3", windowed));

        LinearLayout digitLineLayout2 = new LinearLayout(context);
        digitLineLayout2.setOrientation(HORIZONTAL);
        // Rows 2 to 4 reuse row 1's params object, so they share its 210 or 230 dp width; only row
        // 1 sets CENTER gravity.
        digitLineLayout2.setLayoutParams(params);

        digitLineLayout2.addView(createKeyButton(context, "4", windowed));
        digitLineLayout2.addView(createKeyButton(context, "5", windowed));
        digitLineLayout2.addView(createKeyButton(context, "6", windowed));

        LinearLayout digitLineLayout3 = new LinearLayout(context);
        digitLineLayout3.setOrientation(HORIZONTAL);
        digitLineLayout3.setLayoutParams(params);

        digitLineLayout3.addView(createKeyButton(context, "7", windowed));
        digitLineLayout3.addView(createKeyButton(context, "8", windowed));
        digitLineLayout3.addView(createKeyButton(context, "9", windowed));

        LinearLayout digitLineLayout4 = new LinearLayout(context);
        digitLineLayout4.setOrientation(HORIZONTAL);
        digitLineLayout4.setLayoutParams(params);
        digitLineLayout4.setGravity(Gravity.CENTER_VERTICAL);

        // The spacer fills the left slot so 0 lines up under 8 and backspace under 9.
        View spacer = new PinSpacerView(context);
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        spacer.setLayoutParams(params);
        // These margins still apply because the spacer holds this same params object; they match
        // the keys' 4 dp margins.
        params.bottomMargin = (int) ApiLocator.dipToPx(context, 4);
        params.topMargin = (int) ApiLocator.dipToPx(context, 4);
        params.leftMargin = (int) ApiLocator.dipToPx(context, 4);
        params.rightMargin = (int) ApiLocator.dipToPx(context, 4);

        digitLineLayout4.addView(spacer);
        digitLineLayout4.addView(createKeyButton(context, "0", windowed));

        Button b = new PinBackspaceButton(context);
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        b.setLayoutParams(params);
        params.bottomMargin = (int) ApiLocator.dipToPx(context, 4);
        params.topMargin = (int) ApiLocator.dipToPx(context, 4);
        params.leftMargin = (int) ApiLocator.dipToPx(context, 4);
        params.rightMargin = (int) ApiLocator.dipToPx(context, 4);
        if(windowed != null && windowed) {
            b.setBackgroundResource(R.drawable.pin_button_windowed);
            b.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_back, 0, 0, 0);
        } else {
            b.setBackgroundResource(R.drawable.pin_button);
            b.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_back_white, 0, 0, 0);
        }

        // Deletes the last character; the shorter text is below MAX_PIN_LENGTH, so the watcher
        // makes no code callback.
        b.setOnClickListener(v -> {
            Editable txt = pinField.getText();
            if (txt.length() > 0) {
                CharSequence shortened = txt.subSequence(0, txt.length() - 1);
                pinField.setText(shortened);
            }
        });
        digitLineLayout4.addView(b);

        addView(digitLineLayout1);
        addView(digitLineLayout2);
        addView(digitLineLayout3);
        addView(digitLineLayout4);

        if(windowed==null || !windowed) {
            logoutView = new TextView(context);
            logoutView.setTextAppearance(context, R.style.PinLogoutTextAppearence);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) ApiLocator.dipToPx(context, 16);
            logoutView.setLayoutParams(params);
            logoutView.setGravity(Gravity.CENTER);
            // The theme's selectable background gives the logout text touch feedback.
            logoutView.setBackground(ThemeAttributes.getThemeDrawable(context, androidx.appcompat.R.attr.selectableItemBackground));
            logoutView.setPadding((int) ApiLocator.dipToPx(context, 8),
                    (int) ApiLocator.dipToPx(context, 8),
                    (int) ApiLocator.dipToPx(context, 8),
                    (int) ApiLocator.dipToPx(context, 8));
            logoutView.setOnClickListener(view -> onLogoutClicked());
            logoutView.setText(R.string.passcode_logout);
            addView(logoutView);
        }
    }

    private void onLogoutClicked() {
        if (logoutListener != null)
            logoutListener.call();
    }

    public void hide() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        // Slides the pad 180 dp down while fading it over 200 ms.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationY", DimenUtils.dpToPx(180));
        ObjectAnimator alphaAmimator = ObjectAnimator.ofFloat(this, "alpha", DimenUtils.dpToPx(0f));
        set.playTogether(translateAnimator, alphaAmimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set at the end so the clickable pad stops catching touches once the animation
                // has hidden it.
                setVisibility(GONE);
            }
        });
        set.start();
    }

    @Override
    public void onClick(View v) {
        // The backspace key has its own listener, so only digit keys reach this method.
        if (v instanceof Button) {
            // Taps after four digits are ignored until backspace or a clear shortens the field.
            if (pinField.getText().length() < MAX_PIN_LENGTH) {
                // The append fires the watcher once, with the full code after the last digit.
                pinField.append(((Button) v).getText());
            }
        }
    }

    public void setOnCodeEnteredListener(final Func1<CharSequence, Boolean> listener) {
        // Replaces any earlier listener; the callback runs synchronously inside afterTextChanged
        // for each change that leaves four or more characters.
        pinWatcher.setListener((CharSequence charSequence) -> {
            // verify pin
            if (!listener.call(charSequence)) {
                // wrong pin
                Handler handler = new Handler();
                // Created in the text-change callback, so it posts to that thread's looper; after
                // 200 ms the field is emptied and shaken, and the emptying setText fires the
                // watcher at length 0, which makes no call.
                handler.postDelayed(() -> {
                    pinField.setText("");
                    DimenUtils.shake(pinField, 2, 0);
                }, 200);
            }
        });
    }

    /**
     * Null is allowed; in windowed mode there is no logout link, so this listener is never
     * invoked.
     */
    public void setOnLogoutPressedListener(Action0 listener) {
        this.logoutListener = listener;
    }

    /**
     * Reports the first MAX_PIN_LENGTH characters each time the text reaches or passes that
     * length; the listener can be given at construction or set later.
     */
    public static class PinTextWatcher implements TextWatcher {

        Action1<CharSequence> listener;

        public PinTextWatcher() {
        }

        public PinTextWatcher(Action1<CharSequence> listener) {
            this.listener = listener;
        }

        public void setListener(Action1<CharSequence> listener) {
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A longer text still reports only its first four characters, e.g. 12345 gives 1234.
            if (editable.length() >= MAX_PIN_LENGTH && listener != null) {
                listener.call(editable.subSequence(0, MAX_PIN_LENGTH));
            }
        }
    }

    public PinPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // windowed is still null here, so pads inflated from XML use the full-screen layout.
        buildLayout(context, windowed);
    }

    public PinPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context, windowed);
    }

    public PinPadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildLayout(context, windowed);
    }
}
