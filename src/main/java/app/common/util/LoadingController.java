/*
 * Holds the current State and, on every change, walks all views. Views tied to the new state are
 * shown and the rest hidden, each with the optional in or out animation. The views are fixed once
 * through StateLayoutBuilder. The controller leaves them untouched until the first show call, so
 * their layout visibility holds while the state is NONE. hideError is the only path that hides a
 * view without choosing a new state.
 */
package app.common.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;

/**
 * Switches a screen between its loading, content, error, empty and secondary views: exactly one
 * of them is visible at a time. A footer view goes with the content and a progress view with the
 * loading state. Views that a screen does not have are null and simply skipped.
 */
public class LoadingController {

    /**
     * NONE is the starting state and the result of hideError; no show method leads to it.
     */
    public enum State {
        NONE, LOADING, CONTENT, ERROR, EMPTY, SECONDARY
    }

    private final View loadingView;
    private final View contentView;
    private final View errorView;
    private final View emptyView;
    private final View secondaryView;
    private final View footerView;
    private final View progressView;
    /**
     * Animation resource ids; 0, the builder's default, means views switch without animation.
     */
    private final int inAnimation;
    private final int outAnimation;

    private State state = State.NONE;

    private LoadingController(StateLayoutBuilder builder) {
        loadingView = builder.loadingView;
        contentView = builder.contentView;
        errorView = builder.errorView;
        emptyView = builder.emptyView;
        secondaryView = builder.secondaryView;
        footerView = builder.footerView;
        progressView = builder.progressView;
        inAnimation = builder.inAnimation;
        outAnimation = builder.outAnimation;
    }

    public State getState() {
        return state;
    }

    public boolean isLoading() {
        return state == State.LOADING;
    }

    public void showLoading() {
        setState(State.LOADING);
    }

    public void showContent() {
        setState(State.CONTENT);
    }

    public void showError() {
        setState(State.ERROR);
    }

    public void showEmpty() {
        setState(State.EMPTY);
    }

    public void showSecondary() {
        setState(State.SECONDARY);
    }

    /**
     * Shows the content, for screens whose content is ready when they open.
     */
    public void show() {
        showContent();
    }

    public void hideLoading() {
        // Always switches to content whatever the current state, so calling it while an error is
        // shown replaces the error with the content.
        showContent();
    }

    /**
     * Hides the error view without showing another one.
     */
    public void hideError() {
        // Only an ERROR state is cleared; any other current state is kept, and only the error view
        // is hidden.
        if (state == State.ERROR) {
            state = State.NONE;
        }
        hideView(errorView);
    }

    private void setState(State newState) {
        // Every view is set each time, so the previous state's views are hidden without tracking
        // which were shown. For example, LOADING to ERROR hides the loading and progress views and
        // shows the error view. The content, footer, empty and secondary views are skipped because
        // they are already gone.
        state = newState;
        apply(loadingView, newState == State.LOADING);
        apply(progressView, newState == State.LOADING);
        apply(contentView, newState == State.CONTENT);
        apply(footerView, newState == State.CONTENT);
        apply(errorView, newState == State.ERROR);
        apply(emptyView, newState == State.EMPTY);
        apply(secondaryView, newState == State.SECONDARY);
    }

    private void apply(View view, boolean visible) {
        if (visible) {
            showView(view);
        } else {
            hideView(view);
        }
    }

    private void showView(View view) {
        // Views that are already visible are skipped, so repeating the same state replays no
        // animation.
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        // Cancels any running in or out animation before the new one starts.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        if (inAnimation != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), inAnimation));
        }
    }

    private void hideView(View view) {
        // Views that are not VISIBLE, INVISIBLE ones included, are left as they are.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.clearAnimation();
        if (outAnimation != 0) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), outAnimation);
            view.startAnimation(animation);
        }
        // GONE rather than INVISIBLE, so hidden views take no layout space.
        view.setVisibility(View.GONE);
    }

    /**
     * Collects the views and animations of a controller.
     */
    public static class StateLayoutBuilder {
        /**
         * Each setter replaces the earlier value, so the last call for a view wins.
         */
        private View loadingView;
        private View contentView;
        private View errorView;
        private View emptyView;
        private View secondaryView;
        private View footerView;
        private View progressView;
        private int inAnimation;
        private int outAnimation;

        public LoadingController build() {
            // The controller copies every field here, so changing the builder afterwards doesn't
            // affect it.
            return new LoadingController(this);
        }

        public StateLayoutBuilder setLoadingView(View view) {
            loadingView = view;
            return this;
        }

        public StateLayoutBuilder setContentView(View view) {
            contentView = view;
            return this;
        }

        public StateLayoutBuilder setErrorView(View view) {
            errorView = view;
            return this;
        }

        public StateLayoutBuilder setEmptyView(View view) {
            emptyView = view;
            return this;
        }

        public StateLayoutBuilder setSecondaryView(View view) {
            secondaryView = view;
            return this;
        }

        public StateLayoutBuilder setFooterView(View view) {
            footerView = view;
            return this;
        }

        public StateLayoutBuilder setProgressView(View view) {
            progressView = view;
            return this;
        }

        public StateLayoutBuilder setInAnimation(@AnimRes int anim) {
            inAnimation = anim;
            return this;
        }

        public StateLayoutBuilder setOutAnimation(@AnimRes int anim) {
            outAnimation = anim;
            return this;
        }
    }
}
