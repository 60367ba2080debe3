/*
 * Supplies, as Singles, the fragment for a drawer menu id and a default fragment.
 */
package app.home.routing;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import rx.Single;

public interface FragmentProvider {
	Single<? extends Fragment> getFragmentForMenu(@IdRes int menuId);
	Single<? extends Fragment> getDefaultFragment();
}
