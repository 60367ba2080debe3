/*
 * Chooses the fragment for the home screen. A non-negative menu id that maps to a drawer item
 * yields that item's fragment, and anything else falls back to a default chosen by the store-QR
 * setting.
 */
package app.home.routing;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import app.store.browse.StoreListHolderFragment;
import app.model.NavDrawerItem;
import app.onboarding.ui.RefrigeratorQrFragment;
import app.common.util.AppSettings;

import rx.Single;

public class DefaultFragmentProvider implements FragmentProvider {

	@Override
	public Single<? extends Fragment> getFragmentForMenu(@IdRes int menuId) {
		if (menuId > -1) {
			NavDrawerItem navDrawerItem = NavDrawerItem.getByMenuId(menuId);
			if (navDrawerItem != null) {
				// Single.just receives an already-built fragment, so the fragment is created
				// during this call rather than on subscription.
				return Single.just((Fragment) navDrawerItem.optionsFragment.call());
			}
		}
		return getDefaultFragment();
	}

	@Override
	public Single<? extends Fragment> getDefaultFragment() {
		if (AppSettings.getStoreQrMode()) {
			return Single.just(RefrigeratorQrFragment.newInstance());
		} else {
			return Single.just(StoreListHolderFragment.newInstance());
		}
	}

}
