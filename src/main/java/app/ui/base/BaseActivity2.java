/*
 * Picks the layout without a toolbar for DrawerActivity's screens; drawer, toolbar and back
 * handling all come from DrawerActivity.
 */
package app.ui.base;

import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Screen without a toolbar of its own: the hosted fragment sets up its toolbar, and the passcode
 * pad goes into R.id.pin_container.
 */
public abstract class BaseActivity2 extends DrawerActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.main_a_without_toolbar;
    }
}
