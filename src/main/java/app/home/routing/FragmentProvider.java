package app.home.routing;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import i.i_2;

/**
 * Picks the fragment to show for a navigation menu item or at start-up.
 */
public interface FragmentProvider {
	i_2<? extends Fragment> getFragmentForMenu(@IdRes int menuId);
	i_2<? extends Fragment> getDefaultFragment();
}
