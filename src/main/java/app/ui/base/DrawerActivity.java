/*
 * Connects the hosted fragment's toolbar either to a navigation drawer toggle or to a back action,
 * and keeps that choice in step with the fragment back stacks. onCreate builds the tab list
 * adapter when the layout has a drawer and subscribes updateDrawerIndicator to changes on the
 * activity's back stack. Each fragment then passes its toolbar to setupToolbar, which rebuilds the
 * toggle. updateDrawerIndicator makes the decision: any entry on the activity's stack, or on the
 * current fragment's child stack, shows the back arrow, and otherwise the toggle returns. The
 * backNavigation flag overrides this; setupToolbar clears it and enableBackNavigation sets it.
 */
package app.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.AppSettings;
import app.common.util.DialogFactory;
import app.model.NavDrawerItem;
import app.ui.adapter.NavDrawerAdapter;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.Store2;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Screen whose fragments bring their own toolbar. When the layout holds a DrawerLayout
 * (R.id.drawer_layout) with the tab list (R.id.navDrawer_list), the toolbar gets the drawer toggle;
 * otherwise, and whenever a fragment has pushed a step of its own, the navigation icon goes back.
 */
public abstract class DrawerActivity extends BaseActivity {

    /**
     * Null when the layout has no drawer, which is why every drawer call checks it first.
     */
    protected DrawerLayout drawerLayout;
    /**
     * One toggle per toolbar; setupToolbar detaches the previous one before creating the next, so
     * the drawer never notifies a stale toggle.
     */
    protected ActionBarDrawerToggle drawerToggle;
    protected NavDrawerAdapter navDrawerAdapter;

    /**
     * Set only by enableBackNavigation and cleared only by setupToolbar; while it is true,
     * enableDrawerToggle returns early, so the arrow stays even when both back stacks are empty.
     */
    private boolean backNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        RecyclerView drawerList = findViewById(R.id.navDrawer_list);
        // Both views are needed; if either is missing, navDrawerAdapter stays null and onResume
        // skips the refresh.
        if (drawerLayout != null && drawerList != null) {
            // Menu mode (MENU, CART and ABOUT instead of BROWSE) is off: this build starts on the
            // store list, AppModule's DefaultFragmentProvider, not on StoreFragmentProvider's menu.
            navDrawerAdapter = new NavDrawerAdapter(this, false, AppSettings.getShowNews(), AppSettings.getShowHomeScreen());
            drawerList.setLayoutManager(new LinearLayoutManager(this));
            drawerList.setAdapter(navDrawerAdapter);
        }
        // Fires after every push or pop on the activity's own stack; changes to a fragment's child
        // stack are not seen here, so screens report them through onMenuShown and onMenuChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateDrawerIndicator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login row and the tabs follow the login state, which other screens may have changed.
        if (navDrawerAdapter != null) {
            navDrawerAdapter.updateItems(false, true, isMultipleRegionsSite(), null);
        }
    }

    /** A tenant with several regions to choose from: TabProvider reads this argument as isMultipleRegionsSite and adds REGIONS. */
    protected boolean isMultipleRegionsSite() {
        // Before a tenant is known this may be null, and a null tenant counts as a single-region
        // site.
        Store2 tenant = Application.getComponent().getTenantProvider().getCurrentTenant();
        return tenant != null && tenant.isRegionSelectable();
    }

    /**
     * Makes the fragment's toolbar the action bar. With a drawer the toolbar gets the toggle,
     * without one its navigation icon goes back.
     */
    public void setupToolbar(Toolbar newToolbar) {
        // A null toolbar leaves the previous toolbar, toggle and flag exactly as they were.
        if (newToolbar == null) {
            return;
        }
        toolbar = newToolbar;
        setSupportActionBar(newToolbar);
        // Each new toolbar starts without the pinned back arrow, so a pin set for an earlier
        // fragment does not carry over.
        backNavigation = false;

        if (drawerLayout != null) {
            if (drawerToggle != null) {
                drawerLayout.removeDrawerListener(drawerToggle);
            }
            // The toggle is given the toolbar, so it handles navigation clicks itself instead of
            // going through onOptionsItemSelected.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, newToolbar, R.string.navdrawer_open, R.string.navdrawer_close);
            // Shown while the indicator is off; the toolbar may have no up icon of its own.
            DrawerArrowDrawable upArrow = new DrawerArrowDrawable(newToolbar.getContext());
            // Progress 1 draws the drawer icon fully turned into its arrow shape.
            upArrow.setProgress(1f);
            drawerToggle.setHomeAsUpIndicator(upArrow);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            // After syncState the icon matches the drawer; this call then applies the back-stack
            // rule, so a toolbar set while a step is open shows the arrow at once.
            updateDrawerIndicator();
        } else {
            // Without a drawer there is nothing to toggle, so the arrow is permanent for this
            // toolbar.
            showBackArrow();
        }
    }

    public void setToolbar(Toolbar newToolbar) {
        setupToolbar(newToolbar);
    }

    /**
     * The navigation icon goes back instead of opening the drawer, until the screen has no step of
     * its own left (see updateDrawerIndicator).
     */
    public void disableDrawerToggle() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        if (drawerLayout != null) {
            // Locked closed so a swipe cannot open the drawer while the icon promises "back".
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        showBackArrow();
    }

    /**
     * The toolbar shows the back arrow for the rest of this toolbar's life, drawer or not.
     */
    public void enableBackNavigation() {
        backNavigation = true;
        disableDrawerToggle();
    }

    private void enableDrawerToggle() {
        // A non-null toggle implies a drawer, because setupToolbar creates the toggle only when
        // drawerLayout is set.
        if (drawerToggle == null || backNavigation) {
            return;
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Clearing the listener hands navigation clicks back to the toggle, so they open and close
        // the drawer again.
        drawerToggle.setToolbarNavigationClickListener(null);
        drawerToggle.syncState();
    }

    /**
     * With a drawer the toggle keeps the toolbar's navigation click and hands it on while its
     * indicator is off; without one the toolbar goes back itself.
     */
    private void showBackArrow() {
        // The listener goes through onBackPressed, so a tap on the arrow behaves exactly like the
        // system back key.
        View.OnClickListener back = v -> onBackPressed();
        if (drawerToggle != null) {
            // The toggle forwards navigation clicks to this listener only while its indicator is
            // off, which disableDrawerToggle has just ensured.
            drawerToggle.setToolbarNavigationClickListener(back);
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(back);
        }
    }

    /**
     * Shows the drawer toggle while neither the screen nor its current fragment has a step to go
     * back to, and the back arrow otherwise.
     */
    public void updateDrawerIndicator() {
        // Without a drawer, setupToolbar has already fixed the arrow and there is nothing to
        // switch.
        if (drawerLayout == null) {
            return;
        }
        Fragment current = getCurrentFragment();
        // For example, one fragment on the activity stack gives a count of 1 and the arrow;
        // popping it back to 0, with an empty child stack, brings back the toggle.
        boolean hasSteps = getSupportFragmentManager().getBackStackEntryCount() > 0
                || (current != null && current.isAdded() && current.getChildFragmentManager().getBackStackEntryCount() > 0);
        if (hasSteps) {
            disableDrawerToggle();
        } else {
            enableDrawerToggle();
        }
    }

    @Override
    protected void onFragmentPopped() {
        updateDrawerIndicator();
    }

    /**
     * The menu screen calls this when it shows its first level.
     */
    public void onMenuShown() {
        updateDrawerIndicator();
    }

    /**
     * The menu screen calls this when its category level changes.
     */
    public void onMenuChanged() {
        updateDrawerIndicator();
    }

    /**
     * Shows another tab's fragment under that tab's tag, in place of the current one.
     */
    public void replaceFragment(Fragment fragment, String tag, boolean animate) {
        BaseFragment.hideSoftKeyboard(this);
        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate throws once state is saved, so in that case the old entries stay
        // on the stack.
        if (!fm.isStateSaved()) {
            // A null name with INCLUSIVE pops every entry, so the new tab starts with no step to
            // go back to.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        ft.replace(R.id.fragmentHolder, fragment, tag);
        // Allows a tab switch after state is saved, at the cost of losing it if the activity is
        // recreated.
        ft.commitAllowingStateLoss();
        // The replace is not added to the back stack, so the count is already final even though
        // the commit runs later.
        updateDrawerIndicator();
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Opens a tab. Screens without the tabs hand it to the main screen.
     */
    public void openItem(NavDrawerItem item, boolean closeDrawer) {
        if (closeDrawer) {
            closeDrawer();
        }
        // The item goes to ActivityLauncher whether or not this screen shows the tabs itself.
        ActivityLauncher.openMainWithProfile(this, item);
    }

    /**
     * Asks before logging out from the drawer's last row.
     */
    public void showStartupDialog() {
        closeDrawer();
        // PosAccount.logoutWithCallback runs only when the user confirms; cancelling leaves the
        // session as it was.
        DialogFactory.showConfirmDialog(this, getString(R.string.logout_confirm), () -> PosAccount.logoutWithCallback(this));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and does nothing else.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle may consume the home item only while its indicator shows; with the arrow
        // showing, home falls through and goes back.
        if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // The toggle redraws its icon for the new configuration.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }
}
