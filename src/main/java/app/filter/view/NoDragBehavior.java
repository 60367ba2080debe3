/*
 * canDrag returns false for whatever layout asks, so the behavior refuses every touch drag.
 */
package app.filter.view;

import com.google.android.material.appbar.AppBarLayout;

/**
 * prevents from dragging AppBar up/down
 * */

public class NoDragBehavior extends AppBarLayout.Behavior.DragCallback {

    @Override
    public boolean canDrag(AppBarLayout appBarLayout) {
        return false;
    }
}
