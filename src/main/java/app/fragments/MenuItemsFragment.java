/*
 * Lists menu items whose names match a search query, with a cart button and an optional QR-scan
 * button. setSearchQuery accepts queries of two or more characters, stores them and calls
 * loadSearchResults, which gets store state from the host presenter, sets up the scan button,
 * loads the store's menu and filters it with MenuCategory.findMenuItemsByName. Results go to the
 * adapter, and the loader shows content or the empty state. onViewCreated starts one search with
 * the stored query, and every onResume reapplies it.
 */
package app.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.adapter.SearchAdapter;
import app.common.util.ActivityLauncher;
import app.common.util.LoadingController;
import app.common.util.ViewAnimations;
import app.analytics.Analytics;
import app.data.store.MenuModel;
import app.menu.model.CartState;
import app.store.menu.StoreMenuComponent;
import app.store.menu.presenter.StoreMenuPresenter;
import app.ui.base2.BaseFragment;
import app.common.helpers.CollectionUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class MenuItemsFragment extends BaseFragment {
	public static final String TAG = "MenuItemsFragment";

	private MenuCategory category;

	private Button cartButton;
	private RecyclerView recyclerView;
	private FloatingActionButton fab;

	private String categoryId;

	private LoadingController loader;

	private SearchAdapter adapter;

	private String searchQuery = "";

	private StoreMenuPresenter getHostScreen() {
		// requireActivity throws IllegalStateException when detached, and the cast requires a
		// StoreMenuComponent host.
		return (((StoreMenuComponent) requireActivity()).getMenuPresenter());
	}

	public static Fragment newInstance() {
		Fragment fragment = new MenuItemsFragment();

		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.restaurants_f_menu_items);
		args.putBoolean("start_search", true);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected void onViewReady(View view) {
		cartButton = (Button) findView(R.id.menu_cartButton);
		recyclerView = (RecyclerView) findView(R.id.restaurantMenuItemsList);
		fab = (FloatingActionButton) findView(R.id.qr_fab);
		setOnClickListener(R.id.menu_cartButton, v -> getHostScreen().attach());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Restores the category name as title when the fragment is shown again, but only when a
		// category is set.
		if (!hidden && getActivity() != null && category != null)
			getActivity().setTitle(category.name);
	}

	@Override
	public void onResume() {
		super.onResume();

		getHostScreen().selectCategory(0);
		// With the initial empty query this only shows the empty state; a search runs only once
		// two or more characters have been stored.
		setSearchQuery(searchQuery);
	}

    /**
     * The filter reads the searchQuery field when the menu arrives, not when the call starts, so a
     * query stored in between is used.
     */
    private void loadSearchResults() {
        getHostScreen().loadStoreMenu(false)
                .flatMap(storeState -> {
                    adapter.filters = storeState.tenant;

                    // The scan button appears when either scanning option is on and opens the
                    // scanner for this store.
                    if (storeState.isScanButtonEnabled() || storeState.isItemSelfScanEnabled()) {
                        fab.setVisibility(View.VISIBLE);
                        fab.show();
                        fab.getDrawable().setColorFilter(getResources().getColor(R.color.qr_button_color), PorterDuff.Mode.MULTIPLY);
                        fab.setOnClickListener(view -> ActivityLauncher.openBarcodeScanner(getActivity(), storeState.storeId));
                    } else {
                        fab.setVisibility(View.GONE);
                    }

                    return MenuModel.getInstance().loadMenu(storeState.storeId)
                            .map(menu -> MenuCategory.findMenuItemsByName(menu, searchQuery));
                }).subscribe(results -> {
                    // Results can arrive after the view is destroyed, so they are dropped then.
                    if (!hasView())
                        return;

                    updateCartButton(getHostScreen().getCartSummary());
                    showSearchResults(results);
                }, fail -> {
                    if (!hasView())
                        return;

                    updateCartButton(getHostScreen().getCartSummary());
                    // On failure the current category's own items are shown when it has any,
                    // otherwise null, which leads to the empty state.
                    showSearchResults(category != null && !CollectionUtils.isEmpty(category.menuItems) ? category.menuItems : null);
                });
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.menuItem.list");

        loader = new LoadingController.StateLayoutBuilder()
                .setContentView(view.findViewById(R.id.restaurantMenuItemsList))
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .build();

        Bundle args = getArguments();
        categoryId = args.getString("category_id");
        // The title from category_name is replaced by the search title below; newInstance does not
        // set category_name, so that first title is null.
        String categoryName = args.getString("category_name");

        requireActivity().setTitle(categoryName);

        recyclerView.setHasFixedSize(true);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        LinearLayoutManager llm = new LinearLayoutManager(requireActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);
        adapter = new SearchAdapter(requireActivity(), getHostScreen());

        recyclerView.setAdapter(adapter);
        requireActivity().setTitle(R.string.search);

        loadSearchResults();
    }

    /**
     * Null and empty lists both end in the empty view.
     */
    private void showSearchResults(List<AddToCartEvent> items) {
        adapter.setItems(items);
        if (!CollectionUtils.isEmpty(items))
            loader.showContent();
        else
            loader.showEmpty();
    }

	public void setSearchQuery(String query) {
		// Example: "p" keeps the previous query and shows empty, while "pi" is stored and
		// searched; a null query would fail here.
		if (query.length() >= 2) {
			searchQuery = query;
			loadSearchResults();
		} else {
			loader.showEmpty();
		}
	}

	/**
	 * Same fade-in and last-row scroll as the menu grid, but an empty cart only makes the button
	 * INVISIBLE, so its space stays reserved.
	 */
	public void updateCartButton(CartState state) {
		if (!hasView())
			return;

		if (state.hasItems) {
			cartButton.setText(getString(R.string.menu_button_cart_label, state.quantity));
			if (cartButton.getVisibility() != View.VISIBLE) {
				// After the fade and a 20 ms delay, the list scrolls by the button's height only
				// if its last item is visible.
				ViewAnimations.fadeInWithAnimation(cartButton, () -> new Handler().postDelayed(
                        () -> {
                            LinearLayoutManager llm =
                                    (LinearLayoutManager) recyclerView.getLayoutManager();
                            if (llm != null && recyclerView.getAdapter() != null) {
                                int lastVisiblePos = llm.findLastVisibleItemPosition();
                                int countItems = recyclerView.getAdapter().getItemCount();

                                if (lastVisiblePos == countItems - 1)
                                    recyclerView.smoothScrollBy(0, cartButton.getMeasuredHeight());
                            }
                        }, 20L), R.anim.slide_from_bottom);
			}
		} else {
			cartButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
