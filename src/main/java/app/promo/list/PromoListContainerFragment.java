/*
 * Hosts the promo screen: a toolbar with a filter button and count badge, and a ViewPager2 whose
 * first tab is the filtered list and whose optional second tab is the personal list. Both list
 * view models are scoped to this fragment, and the child list fragments get the same instances
 * through their parent, so filters chosen here reach the filtered list directly. Filters are
 * edited in a StoreListFilterFragment added into the dialog container. A filter that comes back
 * through onActivityResult is parsed from JSON and passed to the view model. The personal tab and
 * the tab strip appear only while the personal view model reports the tab as visible.
 */
package app.promo.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.base.DrawerActivity;
import app.ui.base2.BaseFragment;
import app.common.util.DrawableHelper;
import app.constants.Constants;
import app.analytics.Analytics;
import promo.filter.PromoFilterGroup;
import app.promo.list2.FilteredPromoListViewModel;
import app.promo.list2.PersonalPromoListViewModel;
import app.store.browse.StoreListFilterFragment;
import app.store.model.StoreFilter;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class PromoListContainerFragment extends BaseFragment {
	private final static String TAG = "PromoListContainerFragment";

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * A one-shot request from the arguments to open on the personal tab; it is cleared the first
	 * time personal visibility is reported.
	 */
	private boolean selectPersonal;

	private Toolbar toolbar;
	private FilteredPromoListViewModel viewModel;
	private PersonalPromoListViewModel personalViewModel;
	private PromoPagerAdapter pagerAdapter;
	private TabLayout tabLayout;
	private TextView filterCountView;

	/**
	 * Installs the filter button only when the toolbar does not already contain one, replacing
	 * whatever the toolbar area held and pinning it to the top right; the click listener is bound
	 * in both cases.
	 */
	private void setupFilterButton() {
		View filterButtonView = LayoutInflater.from(getContext()).inflate(R.layout.common_v_filter_button, null);
		LinearLayout toolbarArea = toolbar.findViewById(R.id.toolbarArea);
		View filterButton = toolbar.findViewById(R.id.filterButton);
		if (filterButton == null) {
			toolbarArea.removeAllViews();
			Toolbar.LayoutParams lp = (Toolbar.LayoutParams) toolbarArea.getLayoutParams();
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			toolbarArea.setLayoutParams(lp);
			toolbarArea.addView(filterButtonView);

			filterButton = toolbar.findViewById(R.id.filterButton);
			ImageView filterButtonImageView = toolbar.findViewById(R.id.toolbar_filter);
			filterButtonImageView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_filter, R.color.icon_color_primary));
			filterCountView = toolbar.findViewById(R.id.toolbar_filterCount);
			// When the value is above 0 the badge shows the count; otherwise it fades to alpha 0,
			// so it keeps its layout space while hidden.
			viewModel.titleRes.observe(this, integer -> {
				if (integer > 0) {
					filterCountView.setAlpha(1.0f);
					filterCountView.setText(String.valueOf(integer));
				} else {
					filterCountView.setAlpha(0f);
				}
			});
		}
		// Opens the dialog with the currently selected filter so editing starts from it.
		filterButton.setOnClickListener(view -> openFilterDialog((StoreFilter) viewModel.getSelectedFilter().getValue()));
	}

	public static Fragment newInstance(boolean selectPersonal) {
		Fragment fragment = new PromoListContainerFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("layoutIdArg", R.layout.promo_f_container);
		arguments.putBoolean("select_personal", selectPersonal);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Hides the keyboard first, then slides the filter fragment in from the bottom into
	 * dialogContainer; the filtered list's empty-state button also calls this method.
	 */
	public void openFilterDialog(StoreFilter selectedFilter) {
		dismissInput();
		addFragment(StoreListFilterFragment.createPromoListFilter(selectedFilter), R.id.dialogContainer, R.anim.slide_from_bottom, R.anim.slide_to_bottom);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results for REQUEST_CODE_SEARCH_FILTER are handled. The filter arrives as JSON
		// in extra_search_filter and is deserialized with the shared Gson instance before it is
		// selected.
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CODE_SEARCH_FILTER) {
			String searchDataJson = data.getStringExtra("extra_search_filter");
			PromoFilterGroup filterGroup = JsonUtils.getGson().fromJson(searchDataJson, PromoFilterGroup.class);
			viewModel.selectFilter(filterGroup);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			selectPersonal = args.getBoolean("select_personal", false);
		}
		Analytics.logPageStart("mirotra.customer.promo.list");
		// ViewModelProvider(this) scopes both models to this fragment; FilteredPromoListFragment
		// and PersonalPromoListFragment get the same instances through requireParentFragment().
		ViewModelProvider provider = new ViewModelProvider(this);
		viewModel = provider.get(FilteredPromoListViewModel.class);
		personalViewModel = provider.get(PersonalPromoListViewModel.class);
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);

		DrawerActivity activity = getCallbacks();

		toolbar = root.findViewById(R.id.app_toolbar);
		activity.setupToolbar(toolbar);
		activity.setTitle(R.string.promoActivityTitle);

		tabLayout = root.findViewById(R.id.container_tabs);
		ViewPager2 pager = root.findViewById(R.id.container_pager);
		// The adapter is built on this fragment, so the pages are its child fragments, which their
		// requireParentFragment() calls depend on.
		pager.setAdapter(pagerAdapter = new PromoPagerAdapter(this));
		// Tab 0 takes its title from the filtered model and tab 1 from the personal model.
		TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager, (tab, position) ->
				tab.setText(position == 0 ? viewModel.getTitleRes() : personalViewModel.getTitleRes()));
		mediator.attach();

		setupFilterButton();

		// Each emission toggles the tab strip and the page count. The jump to the personal tab
		// happens on the first emission only and without animation, so later emissions never move
		// the pager back to tab 1.
		personalViewModel.visible.observe(this, showTab -> {
			tabLayout.setVisibility(showTab ? View.VISIBLE : View.GONE);
			pagerAdapter.setHasPersonal(showTab);
			if (selectPersonal) {
				selectPersonal = false;
				pager.setCurrentItem(1, false);
			}
		});
	}

	/**
	 * Provides one page (the filtered list) or two (the filtered and the personal list), depending
	 * on hasPersonal.
	 */
	private static class PromoPagerAdapter extends FragmentStateAdapter {
		private boolean hasPersonal;

		public PromoPagerAdapter(Fragment fragment) {
			super(fragment);
		}

		@Override
		public Fragment createFragment(int position) {
			// Position 0 is always the filtered list; any other position gets the personal list.
			return position == 0 ? FilteredPromoListFragment.newInstance() : PersonalPromoListFragment.newInstance();
		}

		@Override
		public int getItemCount() {
			return hasPersonal ? 2 : 1;
		}

		public void setHasPersonal(boolean hasPersonal) {
			// A repeated value is ignored, so an unchanged visibility does not call
			// notifyDataSetChanged and rebind the pager.
			if (this.hasPersonal == hasPersonal) return;
			this.hasPersonal = hasPersonal;
			notifyDataSetChanged();
		}
	}
}
