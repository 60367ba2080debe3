/*
 * Shows the store menu as a grid of section headers and items, with a horizontal row of category
 * chips kept in step with the scroll position. loadMenu fetches store state from the host
 * presenter, sets up the QR button, loads the menu, optionally narrows it to a parent category,
 * drops the new and popular sections when the store disables them, and then calls renderMenu.
 * renderMenu flattens each non-empty leaf section into items (a String header followed by its
 * entries) and into categories (one TextRange per chip), inflates one chip per category with its
 * index as id, and checks the preselected chip. Checking a chip scrolls the grid, and when the
 * scroll state changes a debounced task re-checks the matching chip and reports newly visible
 * AddToCartEvent items to analytics. items, categories and chip ids must stay index-aligned for
 * these lookups to hold.
 */
package app.fragments;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.AppSettings;
import app.common.util.LoadingController;
import app.common.util.ViewAnimations;
import app.cart.adapter.MenuAdapter;
import app.analytics.Analytics;
import app.data.store.MenuModel;
import app.menu.model.CartState;
import app.store.menu.StoreMenuComponent;
import app.store.menu.presenter.StoreMenuPresenter;
import app.store.model.TextRange;
import app.ui.base2.BaseFragment;
import app.common.helpers.CollectionUtils;
import app.common.schedule.ScheduleUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class MenuItemsAndCategoriesFragment extends BaseFragment {
	public static final String TAG = "MenuItemsAndCategoriesFragment";

	private Button cartButton;
	private HorizontalScrollView categoryScroll;
	private ChipGroup categoryChips;
	private RecyclerView recyclerView;
	private FloatingActionButton qrFab;

	private String selectedCategoryId;
	private String parentCategoryId;

	private LoadingController loader;

	private GridLayoutManager gridLayoutManager;
	private List<MenuCategory> menuSections;
	private List<Object> items;
	private MenuAdapter adapter;
	private List<TextRange> categories;

	/**
	 * Handed to ScheduleUtils.debounce together with the scroll task; nothing else in this class
	 * touches it.
	 */
	private final Object lock = new Object();
	/**
	 * Flips on each debounced scroll-state run, so the analytics report runs on every other run
	 * while chip syncing runs on all of them; it starts true so the first run reports.
	 */
	private final AtomicBoolean scrollFlag = new AtomicBoolean(true);
	/**
	 * Positions of AddToCartEvent items found in the previous report, used to report only what has
	 * come into view since; newlyVisible is the scratch set for the current pass.
	 */
	private final TreeSet<Integer> visiblePositions = new TreeSet<>();
	private final TreeSet<Integer> newlyVisible = new TreeSet<>();

	boolean showNew = false;
	boolean showPopular = false;

	private StoreMenuPresenter getHostScreen() {
		return (((StoreMenuComponent) getActivity()).getMenuPresenter());
	}

	public static Fragment newInstance() {
		Fragment fragment = new MenuItemsAndCategoriesFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("layoutIdArg", R.layout.restaurants_f_menu_items_and_categories);

		fragment.setArguments(bundle);

		return fragment;
	}

	private TextRange currentCategory;
	/**
	 * selectedIndex is an adapter position (a section header), checkedIndex a chip index;
	 * ignoreChecks decides whether the next chip check moves the grid, and sectionsLoaded limits
	 * the first-layout report to one.
	 */
	private Integer selectedIndex = 0;
	private Integer checkedIndex = 0;
	private boolean ignoreChecks = false;
	private boolean sectionsLoaded = false;

	/**
	 * The id preselects that section's chip, and the parent id narrows the menu to that category's
	 * subtree when it has no items of its own.
	 */
	public static Fragment newInstanceForCategory(String id, String categoryParentId) {
		Fragment fragment = new MenuItemsAndCategoriesFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("layoutIdArg", R.layout.restaurants_f_menu_items_and_categories);
		bundle.putString("category_id", id);
		bundle.putString("category_parent_id", categoryParentId);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected void onViewReady(View view) {
		cartButton = (Button) findView(R.id.menu_cartButton);
		categoryScroll = (HorizontalScrollView) findView(R.id.category_scroll_view);
		categoryChips = (ChipGroup) findView(R.id.menu_categories_list);
		recyclerView = (RecyclerView) findView(R.id.restaurant_menu_items_and_categories_list);
		qrFab = (FloatingActionButton) findView(R.id.qr_fab);
		setOnClickListener(R.id.menu_cartButton, v -> getHostScreen().attach());
		setOnClickListener(R.id.try_again_button, v -> loadMenu());
	}

	@Override
	public void onPause() {
		super.onPause();
		Bundle args = getArguments();
		// Saves the checked chip's section id back into the arguments, which onViewCreated reads,
		// so a recreated view reopens on the same chip.
		MenuCategory checkedSection = menuSections != null ? sectionForChip(checkedIndex) : null;
		if (args != null && checkedSection != null)
          	args.putString("category_id", checkedSection.id);
	}

	/**
	 * Counts only sections without subcategories that have at least one item, the same rule
	 * renderMenu uses when it makes chips; with sections A (3 items), B (0 items) and C (2 items),
	 * chip 0 is A and chip 1 is C.
	 */
	private MenuCategory sectionForChip(int chipIndex) {
		int chip = 0;
		for (MenuCategory section : menuSections) {
			if (CollectionUtils.isEmpty(section.menuCategories) && section.menuItems.size() > 0) {
				if (chip == chipIndex)
					return section;
				chip++;
			}
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		getHostScreen().showMessage(menuId);
	}

	/**
	 * Empty until the first store state arrives; each resume passes the current value to
	 * showMessage.
	 */
	private String menuId = "";

	private void loadMenu() {
        // Start loading animation.
        loader.showLoading();

        // The first stage configures the screen from store state and then switches to loading that
        // store's menu.
        getHostScreen().loadStoreMenu(true).flatMap(storeState -> {
            menuId = storeState.menuId;
            showNew = storeState.showNewItems;
            showPopular = storeState.showPopularItems;
            // The QR button appears when either scanning option is on and opens the scanner for
            // this store.
            if (storeState.isScanButtonEnabled() || storeState.isItemSelfScanEnabled()) {
                qrFab.setVisibility(View.VISIBLE);
                qrFab.show();
                qrFab.getDrawable().setColorFilter(getResources().getColor(R.color.qr_button_color), PorterDuff.Mode.MULTIPLY);
                qrFab.setOnClickListener(view -> ActivityLauncher.openBarcodeScanner(getActivity(), storeState.storeId)
                );
            } else {
                qrFab.setVisibility(View.GONE);
            }
            getHostScreen().showMessage(menuId);
            // Set before the menu loads because reportVisibleItems reads the currency from it.
            adapter.dataSource = storeState.tenant;
            return MenuModel.getInstance().loadMenu(storeState.storeId);
        }).subscribe(list -> {
            // The response can arrive after the view is gone, so nothing is touched then.
            if (!hasView())
                return;

            final MenuCategory category = MenuCategory.findCategoryById(MenuCategory.flattenCategories(list), parentCategoryId);
            // Only a parent with no direct items is replaced by its flattened subcategories; the
            // following addSection call adds nothing for it, since addSection skips categories
            // without items.
            if (category != null && CollectionUtils.isEmpty(category.menuItems)) {
                menuSections = MenuCategory.flattenCategories(category.menuCategories);
                addSection(category);
            } else
                menuSections = MenuCategory.flattenCategories(list);

            // Sections are matched by display name against the localized string resource, so a
            // section only disappears when its name equals that text exactly.
            if (!showNew) {
                for (Iterator<MenuCategory> iterator = menuSections.iterator(); iterator.hasNext(); ) {
                    MenuCategory menuCategory = iterator.next();
                    if (menuCategory.name.equals(getString(R.string.new_menu_item)))
                        iterator.remove();
                }
            }

            if (!showPopular) {
                for (Iterator<MenuCategory> iterator = menuSections.iterator(); iterator.hasNext(); ) {
                    MenuCategory menuCategory = iterator.next();
                    if (menuCategory.name.equals(getString(R.string.popular_menu_item)))
                        iterator.remove();
                }
            }

            renderMenu();
        }, fail -> {
            AppLogger.error(fail.getLocalizedMessage());

            if (!hasView())
                return;

            renderMenu();
        });
	}

	private void renderMenu() {
		if (menuSections == null) {
			// Nothing was received. Show error.
			loader.showError();
		} else {
			int sectionIndex = 0;
			for (int i = 0; i < menuSections.size(); i++) {
				MenuCategory item = menuSections.get(i);

				// The pseudo ids "is_popular" and "is_new_item" are turned into the real id of the
				// popular or new section, looked for only among the first two sections; after the
				// first pass the id no longer matches, so repeating this inside the loop changes
				// nothing.
				if (menuSections.size() >= 2) {
                    if (!CollectionUtils.isBlank("is_popular") && selectedCategoryId != null && selectedCategoryId.equals("is_popular")) {
                        if (CollectionUtils.areEqual(menuSections.get(0).name, getString(R.string.popular_menu_item)))
                            selectedCategoryId = menuSections.get(0).id;
                        else if (CollectionUtils.areEqual(menuSections.get(1).name, getString(R.string.popular_menu_item)))
                            selectedCategoryId = menuSections.get(1).id;
                    }

                    if (!CollectionUtils.isBlank("is_new_item") && selectedCategoryId != null && selectedCategoryId.equals("is_new_item")) {
                        if (CollectionUtils.areEqual(menuSections.get(0).name, getString(R.string.new_menu_item)))
                            selectedCategoryId = menuSections.get(0).id;
                        else if (CollectionUtils.areEqual(menuSections.get(1).name, getString(R.string.new_menu_item)))
                            selectedCategoryId = menuSections.get(1).id;
                    }
                }

				// Render only categories without subcategories.
				if (CollectionUtils.isEmpty(item.menuCategories)) {
					// The position is read before addSection appends this section, so it is the
					// section's header position; with A holding 3 items ahead of B, B's header is
					// at 4 and its chip is 1.
					if (item.id.equals(selectedCategoryId)) {
						ignoreChecks = true;
						selectedIndex = items.size();
						checkedIndex = sectionIndex;
					}

					// Empty categories get no chip and do not count toward sectionIndex, so it
					// stays equal to the chip index.
					if (item.menuItems.size() > 0)
						addSection(item);

					if (item.menuItems.size() > 0)
						sectionIndex++;
				}
			}

			// The cart button is refreshed before the adapter receives the items.
			updateCartButton(getHostScreen().getCartSummary());

			adapter.setItems(items);

			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < categories.size(); i++) {
				currentCategory = categories.get(i);

				// Each chip's id is its index in categories, which lets the listener and
				// scrollCategoryIntoView use the checked id directly as an index.
				Chip box = (Chip) inflater.inflate(R.layout.category_li, categoryChips, false);
				box.setText(currentCategory.name);
				box.setId(i);
				categoryChips.addView(box);

				currentCategory.startPosition = i;
			}

            categoryChips.setOnCheckedChangeListener((group, checkedId) -> {
                // While ignoreChecks is false a check only arms the flag without scrolling; a
                // NO_ID event (the user unchecked the current chip) re-checks checkedIndex so one
                // chip always stays selected.
                if (!ignoreChecks || checkedId == View.NO_ID) {
                    ignoreChecks = true;

                    if (checkedId == View.NO_ID)
                        categoryChips.check(checkedIndex);
                } else {
                    // With the flag armed, the grid puts the chosen section's header at the top of
                    // the list.
                    checkedIndex = checkedId;

                    if (categories.get(checkedId) != null) {
                        selectedIndex = categories.get(checkedId).position;
                        gridLayoutManager.scrollToPositionWithOffset(selectedIndex, 0);
                    }
                }
            });

            // When a preselected section was found, ignoreChecks is already true and this check
            // scrolls to it; otherwise it only arms the flag.
            categoryChips.check(checkedIndex);

            // Posted so the chips are laid out before their position is measured, and the content
            // is shown only after the chip row has been scrolled.
            categoryScroll.post(() -> {
                scrollCategoryIntoView(checkedIndex);

                loader.showContent();
            });
		}
	}

	/**
	 * Checks the chip whose range contains the first visible grid position.
	 */
	private void syncCategoryToScroll() {
		int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();

		for (int i = 0; i < categories.size(); i++) {
			TextRange category = categories.get(i);

			if (category.startPosition <= firstVisible && category.endPosition > firstVisible) {
				// If that chip is already checked the flag stays armed; otherwise it is cleared so
				// the check caused by scrolling does not scroll the grid back.
				ignoreChecks = categoryChips.getCheckedChipId() == i;
				checkedIndex = i;

				categoryChips.check(i);
				scrollCategoryIntoView(i);
				break;
			}
		}
	}

	/**
	 * Scrolls the chip row so the chip's left edge sits 100 pixels from the row's start;
	 * HorizontalScrollView clamps the value, so chips near the start leave the row at 0.
	 */
	private void scrollCategoryIntoView(Integer checkId) {
		Chip box = categoryChips.findViewById(checkId);
		if (box != null) {
			Rect chip = new Rect();
			Rect scroll = new Rect();

			categoryScroll.getDrawingRect(scroll);
			box.getHitRect(chip);

			categoryScroll.scrollTo(chip.left - 100, 0);
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.menuItem.list");

        loader = new LoadingController.StateLayoutBuilder().setContentView(view.findViewById(R.id.restaurant_menu_items_and_categories_list))
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .build();

        Bundle arguments = getArguments();
        // Both factory methods set arguments, which this line depends on; category_id may be null.
        selectedCategoryId = arguments.getString("category_id");
        parentCategoryId = arguments.getString("category_parent_id");

        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        final int columns = AppSettings.getColumnsInMenu();

        // The initial screen produces no scroll event, so the first layout that has items reports
        // what is visible exactly once.
        gridLayoutManager = new GridLayoutManager(getActivity(), columns) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (!sectionsLoaded && state.getItemCount() > 0) {
                    reportVisibleItems();
                    sectionsLoaded = true;
                }
            }
        };

        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers fill a whole row and items take one cell each; with 2 columns a section
                // of 3 items takes one header row plus two item rows.
                return items.get(position) instanceof String ? columns : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new MenuAdapter(getActivity(), getHostScreen(), columns);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs through ScheduleUtils.debounce with 50 and the lock for each scroll-state
                // change, syncing the chip every time and reporting visible items only when the
                // flag is set.
                ScheduleUtils.debounce(() -> {
                    syncCategoryToScroll();

                    if (scrollFlag.get()) {
                        reportVisibleItems();

                        scrollFlag.set(false);
                    }
                    else
                        scrollFlag.set(true);
                }, 50, lock);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Created after the adapter and before loadMenu, and only here, so a later load appends to
        // the existing lists.
        items = new ArrayList<>();
        categories = new ArrayList<>();

        loadMenu();
    }

	/**
	 * Sends analytics for menu items that became visible since the last report.
	 */

	private void reportVisibleItems() {
		int firstItem = gridLayoutManager.findFirstVisibleItemPosition();
		int lastItem = gridLayoutManager.findLastVisibleItemPosition();

        // Returns when nothing is laid out yet (position -1) or the layout positions go beyond the
        // current items.
        if (firstItem < 0 || lastItem > items.size() - 1)
		    return;

		newlyVisible.clear();

		for (int i = firstItem; i <= lastItem; i++) {
			if (items.get(i) instanceof AddToCartEvent) {
				newlyVisible.add(i);
			}
		}

		// Example: if positions 3, 4 and 5 were reported last time and 4 to 7 are visible now,
		// only 6 and 7 are left to report.
		final TreeSet<Integer> searchSet = new TreeSet<>(newlyVisible);

		// on the first run there are no previous positions to exclude
		if (!visiblePositions.isEmpty()) {
			searchSet.removeAll(visiblePositions);
		}

		// The previous set becomes the full current set, so an item that scrolls out and back in
		// is reported again.
		visiblePositions.clear();
		visiblePositions.addAll(newlyVisible);

		if (searchSet.isEmpty())
			return;

		// Only the items at the newly visible positions are collected.
		List<Object> visibleItems = new ArrayList<>();
		for (Integer position : searchSet)
			visibleItems.add(items.get(position));

		List<AddToCartEvent> filteredItems = new ArrayList<>();
		for (Object item : visibleItems) {
			if (item instanceof AddToCartEvent) {
				filteredItems.add((AddToCartEvent) item);
			}
		}

		Analytics.logViewItemList(filteredItems, adapter.dataSource.currency);
	}

	/**
	 * The TextRange gets the header position twice (position and start) and as end the header
	 * position plus the item count; with 4 entries already present, a 3-item section puts its
	 * header at 4 and items at 5 to 7, giving (4, 4, 7).
	 */
	private void addSection(MenuCategory menuCategory) {
		if (menuCategory.menuItems.size() > 0) {
			categories.add(new TextRange(menuCategory.name,
					items.size(), // position
					items.size(), // start
					items.size() + menuCategory.menuItems.size())); // end

			items.add(menuCategory.name); // section header
			items.addAll(menuCategory.menuItems);
		}
	}

	/**
	 * Fades the button in only when it is not yet visible, and just updates the count otherwise;
	 * an empty cart removes it from layout with GONE.
	 */
	public void updateCartButton(CartState state) {
		if (!hasView())
			return;

		if (state.hasItems) {
			cartButton.setText(getString(R.string.menu_button_cart_label, state.quantity));
			if (cartButton.getVisibility() != View.VISIBLE) {
				ViewAnimations.fadeInWithAnimation(cartButton,
						() -> new Handler().postDelayed(() -> {
                            LinearLayoutManager llm =
                                    (LinearLayoutManager) recyclerView.getLayoutManager();
                            if (llm != null && recyclerView.getAdapter() != null) {
                                int lastVisiblePos = llm.findLastVisibleItemPosition();
                                int countItems = recyclerView.getAdapter().getItemCount();

                                if (lastVisiblePos == countItems - 1) {
                                    recyclerView.smoothScrollBy(0, cartButton.getMeasuredHeight());
                                }
                            }
                        }, 20L), R.anim.slide_from_bottom);
			}
		} else {
			cartButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
