package app.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.util.AppLogger;
import app.common.util.PasscodeLock;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

import ui.pin.PinPadView;

/**
 * Base of every screen: sets the layout, puts the start fragment into R.id.fragmentHolder, keeps
 * one dialog at a time, manages the toolbar buttons and shows the passcode pad over the content
 * while the app is locked. Start and stop are reported to the Application for the session check.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ViewGroup passcodeContainer;
    protected Toolbar toolbar;

    private PinPadView pinPadView;
    private Dialog dialog;
    private DialogFragment dialogFragment;

    protected abstract Fragment createStartFragment();

    protected abstract String getLogTag();

    protected int getLayoutResId() {
        return R.layout.base_a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.info(getLogTag(), "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        passcodeContainer = findViewById(R.id.pin_container);
        Toolbar activityToolbar = findViewById(R.id.app_toolbar);
        if (activityToolbar != null) {
            toolbar = activityToolbar;
            setSupportActionBar(activityToolbar);
        }

        // After a configuration change the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            Fragment startFragment = createStartFragment();
            if (startFragment != null) {
                setFragment(startFragment, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Application.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Application.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        AppLogger.info(getLogTag(), "onDestroy");
        dismissDialogs();
        super.onDestroy();
    }

    /**
     * Screens that must not be left with Back while nobody is logged in return true; the
     * Application logs them out.
     */
    public boolean isBackBlocked() {
        return false;
    }

    //region passcode

    public void showPasscode() {
        if (pinPadView != null) {
            return;
        }
        ViewGroup container = passcodeContainer != null ? passcodeContainer : (ViewGroup) findViewById(android.R.id.content);
        if (container == null) {
            return;
        }
        BaseFragment.hideSoftKeyboard(this);

        pinPadView = new PinPadView(this, false);
        pinPadView.setClickable(true);
        pinPadView.setOnCodeEnteredListener(code -> {
            if (!PasscodeLock.verifyPasscode(code.toString())) {
                return false;
            }
            PasscodeLock.appLocked = false;
            PasscodeLock.lastPauseTime = 0;
            PasscodeLock.saveLockState();
            BaseFragment.hideSoftKeyboard(this);
            PinPadView unlocked = pinPadView;
            pinPadView = null;
            unlocked.hide();
            return true;
        });
        pinPadView.setOnLogoutPressedListener(() -> {
            // Logging out drops the passcode together with the account.
            PasscodeLock.passcodeHash = "";
            PasscodeLock.appLocked = false;
            PasscodeLock.saveLockState();
            clearPasscodeView();
            PosAccount.logoutWithCallback(this);
        });
        container.addView(pinPadView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearPasscodeView() {
        if (pinPadView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) pinPadView.getParent();
        if (parent != null) {
            parent.removeView(pinPadView);
        }
        pinPadView = null;
    }

    //endregion

    //region fragments

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    /**
     * Replaces the holder's content without a back-stack entry.
     */
    public void setFragment(Fragment fragment, boolean animate) {
        BaseFragment.hideSoftKeyboard(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        ft.replace(R.id.fragmentHolder, fragment);
        ft.commitAllowingStateLoss();
    }

    public void replaceFragmentWithSlide(Fragment fragment) {
        BaseFragment.hideSoftKeyboard(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_from_right,
                R.anim.slide_to_left,
                R.anim.slide_from_left,
                R.anim.slide_to_right);
        ft.replace(R.id.fragmentHolder, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void pushFragmentWithAnimation(Fragment fragment, String tag, int enterAnimId, int exitAnimId) {
        BaseFragment.hideSoftKeyboard(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId);
        ft.replace(R.id.fragmentHolder, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void popAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Lets the innermost shown fragment handle Back first, then pops the innermost back stack that
     * has entries, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (pinPadView != null) {
            moveTaskToBack(true);
            return;
        }

        List<Fragment> chain = new ArrayList<>();
        Fragment f = getCurrentFragment();
        while (f != null && f.isAdded()) {
            chain.add(f);
            f = f.getChildFragmentManager().findFragmentById(R.id.fragmentHolder);
        }

        for (int i = chain.size() - 1; i >= 0; i--) {
            Fragment fragment = chain.get(i);
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handlesBackPress()) {
                return;
            }
        }

        for (int i = chain.size() - 1; i >= 0; i--) {
            FragmentManager childManager = chain.get(i).getChildFragmentManager();
            if (childManager.getBackStackEntryCount() > 0 && !childManager.isStateSaved()) {
                childManager.popBackStackImmediate();
                onFragmentPopped();
                return;
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStackImmediate();
            onFragmentPopped();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Called after Back has popped a fragment.
     */
    protected void onFragmentPopped() {
    }

    //endregion

    //region toolbar

    protected void enableActionBarHome() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    public void clearNavigationIcon() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }

    private ViewGroup getToolbarArea() {
        View area = toolbar != null ? toolbar.findViewById(R.id.toolbarArea) : findViewById(R.id.toolbarArea);
        return area instanceof ViewGroup ? (ViewGroup) area : null;
    }

    public void addToolbarButton(View button) {
        ViewGroup area = getToolbarArea();
        if (area == null) {
            AppLogger.error(getLogTag(), "addToolbarButton: no toolbar area");
            return;
        }
        if (button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        area.addView(button);
    }

    public void clearToolbarButtons() {
        ViewGroup area = getToolbarArea();
        if (area != null) {
            area.removeAllViews();
        }
    }

    //endregion

    //region dialogs

    /**
     * Keeps one dialog at a time; the previous one is dismissed. The dialog is shown if it is not
     * showing yet.
     */
    public void showDialog(Dialog dialog) {
        if (this.dialog != null && this.dialog != dialog) {
            this.dialog.dismiss();
        }
        this.dialog = dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(d -> {
                if (this.dialog == d) {
                    this.dialog = null;
                }
            });
            if (!dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        }
    }

    public void showMessageDialog(Dialog dialog) {
        showDialog(dialog);
    }

    /**
     * Keeps a reference to a dialog fragment the caller has already shown, so it is dismissed with
     * the screen or when the next one comes.
     */
    public void showDialog(DialogFragment fragment) {
        if (dialogFragment != null && dialogFragment != fragment && dialogFragment.isAdded()) {
            dialogFragment.dismissAllowingStateLoss();
        }
        dialogFragment = fragment;
    }

    public void dismissDialogs() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialogFragment != null) {
            if (dialogFragment.isAdded()) {
                dialogFragment.dismissAllowingStateLoss();
            }
            dialogFragment = null;
        }
    }

    //endregion
}
