/*
 * Resolves the home-screen fragment for a drawer menu id, or by default from the current tenant
 * and the app settings. The default is computed only when the tenant Single emits, and any error
 * yields the store list.
 */
package app.home.routing;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import app.common.util.AppSettings;
import app.store.browse.StoreListHolderFragment;
import app.homescreen.ui.HomeScreenFragment;
import app.fragments.MenuHolderFragment;
import app.model.NavDrawerItem;
import app.onboarding.ui.RefrigeratorQrFragment;
import app.onboarding.ui.RegionsPickerFragment;

import com.mirotra.customer.core.common.application.Application;

import rx.Single;

public class StoreFragmentProvider implements FragmentProvider {

	@Override
	public Single<? extends Fragment> getFragmentForMenu(@IdRes int menuId) {
		if (menuId > -1) {
			NavDrawerItem navDrawerItem = NavDrawerItem.getByMenuId(menuId);
			if (navDrawerItem != null) {
				return Single.just((Fragment) navDrawerItem.optionsFragment.call());
			}
		}

		return getDefaultFragment();
	}

	@Override
	public Single<? extends Fragment> getDefaultFragment() {
		return Application.getComponent().getTenantProvider().getTenant()
				.map(store -> {
					boolean showHomescreen = AppSettings.getShowHomeScreen();

					// Checks run in order and the first match wins: QR mode, then a missing or
					// inactive store without the home screen, then region selection, then the home
					// screen, and otherwise the menu. Example: a null store with the home screen
					// on fails the first two checks and skips the region check, so it gives
					// HomeScreenFragment.
					if (AppSettings.getStoreQrMode()) {
						return RefrigeratorQrFragment.newInstance();
					} else if ((store == null || !store.isActive()) && !showHomescreen) {
						return StoreListHolderFragment.newInstance();
					} else if (store != null && store.needsRegionSelection()) {
						return RegionsPickerFragment.newInstance();
					} else if (showHomescreen) {
						return HomeScreenFragment.newInstance();
					} else {
						return MenuHolderFragment.forStore(null);
					}
				}).onErrorReturn(err -> StoreListHolderFragment.newInstance());
	}

}
