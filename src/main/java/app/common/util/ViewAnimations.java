/*
 * Static helpers that start view animations from resources and tie visibility to them: fading in
 * makes the view visible before the animation, and fading out marks it GONE as soon as the
 * animation starts. The IfHidden and IfVisible variants skip the animation when the view is
 * already in the wanted state and run onEnd straight away, so a caller can rely on onEnd in both
 * cases.
 */
package app.common.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;

/**
 * Shows and hides views with view animations; onEnd (may be null) runs when the animation ends,
 * or at once when there is nothing to animate.
 */
public class ViewAnimations {

    /**
     * Only static methods; no instances.
     */
    private ViewAnimations() {
    }

    /**
     * Fades the view in unless it is already visible.
     */
    public static void fadeInIfHidden(View view, @Nullable Action0 onEnd) {
        if (view.getVisibility() == View.VISIBLE) {
            // onEnd runs synchronously here, before this method returns.
            callEnd(onEnd);
            return;
        }
        fadeInWithAnimation(view, onEnd, R.anim.new_fade_in);
    }

    /**
     * Fades the view out unless it is already hidden.
     */
    public static void fadeOutIfVisible(View view, @Nullable Action0 onEnd) {
        if (view.getVisibility() != View.VISIBLE) {
            callEnd(onEnd);
            return;
        }
        // Because fadeOutWithAnimation hides the view at once, a second call while the fade is
        // still playing takes the early branch and runs its onEnd immediately.
        fadeOutWithAnimation(view, onEnd, R.anim.new_fade_out);
    }

    /**
     * Makes the view visible and plays the animation on it.
     */
    public static void fadeInWithAnimation(View view, @Nullable Action0 onEnd, @AnimRes int animRes) {
        // Stops any animation still running on the view, so the new one starts from its first
        // frame.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        animation.setAnimationListener(new EndListener(onEnd));
        view.startAnimation(animation);
    }

    /**
     * Plays the animation on the view and leaves it gone.
     */
    public static void fadeOutWithAnimation(View view, @Nullable Action0 onEnd, @AnimRes int animRes) {
        view.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        animation.setAnimationListener(new EndListener(onEnd));
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Sets the text and plays the animation on the text view, so the new text slides or fades in.
     */
    public static void setAnimatedText(TextView view, @AnimRes int animRes, @StringRes int textRes) {
        view.clearAnimation();
        view.setText(textRes);
        view.setVisibility(View.VISIBLE);
        // No listener is set, so nothing runs when this animation ends.
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
    }

    private static void callEnd(Action0 onEnd) {
        if (onEnd != null) {
            onEnd.call();
        }
    }

    /**
     * Adapts onEnd to the animation listener; only the end event is used.
     */
    private static class EndListener implements Animation.AnimationListener {
        private final Action0 onEnd;

        EndListener(Action0 onEnd) {
            this.onEnd = onEnd;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            callEnd(onEnd);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
