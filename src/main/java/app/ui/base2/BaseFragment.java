/*
 * Fragment base that reads a layout id and a menu flag from its arguments or saved state, inflates
 * that layout, and logs each lifecycle step. Views can be looked up only while onViewReady runs.
 * Subscriptions passed to transform live until the view is destroyed. onViewCreated creates that
 * container before onViewReady, and onDestroyView unsubscribes it and clears the observer
 * registry. A second container exists only between onResume and onPause. At most one dialog, popup
 * and dialog fragment are tracked at a time, and each new one dismisses the one before it.
 */
package app.ui.base2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppLogger;
import app.common.util.HasObserverRegistry;
import app.common.util.ObserverRegistry;
import app.rx.util.CompositeSubscription;
import app.rx.util.SubscriptionTransformer;
import app.ui.base.BaseActivity;
import app.ui.base.DrawerActivity;

import rx.Subscription;

/**
 * Acts as a fragment unit, which provides:
 * 1. Fragment's view lookup while the view is being set up
 * 2. Fragment's dialogs, popups and dialog fragments lifecycle management.
 * 3. Logging of fragment's lifecycle events.
 * 4. Automatic disposal of subscriptions on view destroyed
 */
public abstract class BaseFragment extends DialogFragment implements SubscriptionTransformer, HasObserverRegistry {
    /**
     * The same key is used for the arguments and for the saved instance state.
     */
    public static final String LAYOUT_ID_ARG = "layoutIdArg";
    public static final String SHOW_MENU_ARG = "showMenuArg";

    private BaseDialogFragment dialogFragment;
    private Dialog dialog;
    private PopupMenu popup;
    /**
     * Non-null only between onViewCreated and onDestroyView. transform treats null as meaning
     * there is no view.
     */
    protected CompositeSubscription viewDisposables;
    /**
     * Non-null only between onResume and onPause, so it may only be used while the fragment is
     * resumed.
     */
    protected CompositeSubscription resumeDisposables;
    /**
     * Set only during onViewReady. findView and setOnClickListener dereference it, so they throw
     * NullPointerException outside that call.
     */
    private View contentView;
    /**
     * Unregistered in onDestroyView. The same registry instance is reused for the next view.
     */
    private ObserverRegistry disposables = new ObserverRegistry();

    /**
     * Passed to inflate in onCreateView. It keeps its field default unless the arguments or saved
     * state supply a value.
     */
    protected int layoutId;
    /**
     * Not written by onSaveInstanceState, so after a restore it keeps the value from the
     * arguments.
     */
    private boolean showMenu;

    public static void hideSoftKeyboard(final FragmentActivity activity) {
        if (activity == null) {
            AppLogger.error("hideSoftKeyboard activity is null");
            return;
        }

        // The window token comes from the activity's currently focused view. If nothing has focus,
        // the method returns without hiding anything.
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        if (imm == null) {
            return;
        }
        view.clearFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(final EditText view, final Context context) {
        if (view == null) {
            return;
        }

        // Focus is requested even when no context is given, but the keyboard is shown only if an
        // InputMethodManager is available.
        view.requestFocus();

        if (context == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The request is posted with a 200 ms delay so that it runs after the focus request has
        // been handled on the view's queue.
        view.postDelayed(() -> imm.showSoftInput(view, 0), 200);
    }


    /**
     * @return observers that are unregistered when the view is destroyed
     */
    @Override
    public ObserverRegistry getObserverRegistry() {
        return disposables;
    }

    protected void addFragment(final Fragment f, int container, int enterAnimId, int exitAnimId) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Only the enter and pop-exit animations are set. The exit and pop-enter slots are 0,
        // which means no animation.
        ft.setCustomAnimations(
                enterAnimId,
                0,
                0,
                exitAnimId
        );
        ft.add(container, f);
        ft.addToBackStack(null);
        // Allowing state loss avoids an exception after state has been saved, but the transaction
        // may then be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Dismisses and forgets each tracked overlay. Their dismiss listeners would also null the
     * fields.
     */
    public void dismissDialogs() {
        if (dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (this.dialogFragment != null) {
            this.dialogFragment.dismiss();
            this.dialogFragment = null;
        }
        if (this.popup != null) {
            this.popup.dismiss();
            this.popup = null;
        }
    }

    /**
     * The cast is unchecked, so a wrong type only fails, with ClassCastException, at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        return (T) contentView.findViewById(viewId);
    }

    public DrawerActivity getCallbacks() {
        // Throws ClassCastException if the host is not a DrawerActivity, and returns null if the
        // fragment is detached.
        return ((DrawerActivity) getActivity());
    }

    public BaseActivity getErrorHandler() {
        return ((BaseActivity) getActivity());
    }

    @SuppressWarnings("unchecked")
    protected void setOnClickListener(int viewId, View.OnClickListener onClick) {
        View view = (contentView.findViewById(viewId));
        view.setOnClickListener(onClick);
    }


    public boolean hasView() {
        return getView() != null;
    }

    /**
     * Any previous dialog is dismissed first. Passing null just clears the tracked dialog.
     */
    public void setDialog(Dialog dialog) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        this.dialog = dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(dialogInterface -> this.dialog = null);
        }
    }

    public void setPopup(PopupMenu popup) {
        if (this.popup != null) {
            this.popup.dismiss();
            this.popup = null;
        }
        this.popup = popup;
        if (this.popup != null) {
            this.popup.setOnDismissListener(menu -> this.popup = null);
        }
    }

    /**
     * Only records the dialog fragment and dismisses the previous one; showing it is left to the
     * caller. The dismiss listener forgets it once it closes.
     */
    public void showDialogFragment(final BaseDialogFragment dialog) {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        this.dialogFragment = dialog;
        if (dialogFragment != null) {
            dialogFragment.setDismissListener(dia -> dialogFragment = null);
        }
    }

    public void dismissInput() {
        hideSoftKeyboard(getActivity());
    }

    protected void focusAndShowKeyboard(EditText editText) {
        showSoftKeyboard(editText, getActivity());
    }

    @Override
    public Subscription transform(Subscription disposable) {
        // After onDestroyView there is no container, so the subscription is unsubscribed at once
        // and still returned, letting callers chain the same way. For example, a request started
        // after the view is gone is cancelled immediately.
        if (viewDisposables == null) {
            if (!disposable.isUnsubscribed())
                disposable.unsubscribe();
            return disposable;
        }
        viewDisposables.add(disposable);
        return disposable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.info(getLogTag(), "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info(getLogTag(), "onCreate");

        super.onCreate(savedInstanceState);

        // Process arguments

        Bundle args = getArguments();
        // Arguments are read first and saved state second, so saved values override them. Each
        // read falls back to the current field value.
        if (args != null) {
            layoutId = args.getInt(LAYOUT_ID_ARG, layoutId);
            showMenu = args.getBoolean(SHOW_MENU_ARG, showMenu);
        }

        // Read state

        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt(LAYOUT_ID_ARG, layoutId);
            showMenu = savedInstanceState.getBoolean(SHOW_MENU_ARG, showMenu);
        }

        // Initialize

        this.setHasOptionsMenu(showMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info(getLogTag(), "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(layoutId, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        AppLogger.info(getLogTag(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLogger.info(getLogTag(), "onDestroyView");
        super.onDestroyView();
        // Nulled after unsubscribing so transform treats later subscriptions as view-less.
        // onViewCreated creates a new container.
        viewDisposables.unsubscribe();
        viewDisposables = null;
        disposables.unregisterAll();
    }

    @Override
    public void onPause() {
        AppLogger.info(getLogTag(), "onPause");
        super.onPause();
        // Anything added while resumed is cancelled here. onResume creates a fresh container.
        resumeDisposables.unsubscribe();
        resumeDisposables = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also forwarded to the tracked dialog fragment, if one is set.
        if (dialogFragment != null) {
            dialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        AppLogger.info(getLogTag(), "onResume");
        super.onResume();
        resumeDisposables = new CompositeSubscription();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLogger.info(getLogTag(), "onSaveInstanceState");
        // Only layoutId is saved. showMenu comes back from the arguments.
        outState.putInt(LAYOUT_ID_ARG, layoutId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppLogger.info(getLogTag(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Created before onViewReady, so subscriptions passed to transform there live with the view.
        viewDisposables = new CompositeSubscription();
        // contentView is valid only for the duration of onViewReady and is cleared right after it.
        contentView = view;
        onViewReady(view);
        contentView = null;
    }

    /**
     * Hook for view setup. findView, setOnClickListener and transform with view scope all work
     * here.
     */
    protected void onViewReady(View v) {
    }


    /**
     * Default is false. Subclasses return true to claim the back press.
     */
    public boolean handlesBackPress() {
        return false;
    }

    protected abstract String getLogTag();

    /**
     * Inner class so it can call the enclosing fragment's dismissInput.
     */
    public class HideKeyboardOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // SCROLL_STATE_DRAGGING means a user touch drag, so programmatic scrolls leave the
            // keyboard alone.
            if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                dismissInput();
            }
        }
    }
}
