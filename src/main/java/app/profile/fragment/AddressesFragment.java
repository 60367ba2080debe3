/*
 * Shows the user's saved addresses in a list with loading, empty and error states, and lets the
 * user add, edit or remove them. onViewCreated builds the state controller around the list bound
 * in onViewReady, then calls loadAddresses. loadAddresses fetches the profile and fills the list
 * with an adapter: a click opens editing and a long click offers removal. Removal goes through a
 * confirmation dialog to deleteAddress, which reloads on success, and an OK result from the two
 * child screens checked in onActivityResult also reloads. A nested-scroll behavior hides the add
 * button on downward scrolling and brings it back on upward scrolling.
 */
package app.profile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.DialogFactory;
import app.common.util.LoadingController;
import app.common.util.ToastUtils;
import app.constants.Constants;
import app.model.Address;
import app.ui.address.AddressAdapter;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.DialogAction;
import com.mirotra.customer.core.common.misc.DialogUtils;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

public class AddressesFragment extends BaseFragment {

	private static final String TAG = "ProfileAddressesFragment";
	private LoadingController loadingHelper;
	private FloatingActionButton addButton;
	private RecyclerView addressList;
	private TextView errorLabel;
	/**
	 * Set by showAddButton before it starts a hide, so the hide callback knows to show the button
	 * again.
	 */
	private boolean pendingShow;

	/**
	 * The layout to inflate travels in the arguments under the "layoutIdArg" key; no other
	 * argument is needed.
	 */
	public static AddressesFragment newInstance() {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.profile_f_addresses);
		AddressesFragment fragment = new AddressesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void openAddAddress() {
		ActivityLauncher.openAddAddress((BaseActivity)getActivity());
	}

	private void openEditAddress(@NonNull Address address) {
		ActivityLauncher.openEditAddress((BaseActivity)getActivity(), address);
	}

	/**
	 * The menu has one action, and it leads to the confirmation prompt rather than deleting
	 * directly.
	 */
	private void showAddressMenu(Address address) {
		List<DialogAction> actions = new ArrayList<>();
		actions.add(new DialogAction(getString(R.string.remove_address), d -> confirmDeleteAddress(address)));
		setDialog(DialogFactory.createChoiceDialog(actions, getContext()));
	}

	@Override
	protected void onViewReady(View rootView) {

		// Floating Action Button
		addButton = (FloatingActionButton)findView(R.id.addButton);
		// The cast requires the button's parent to be a CoordinatorLayout. Attaching
		// FabScrollBehavior here is what ties the button's visibility to scrolling.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) addButton.getLayoutParams();
		params.setBehavior(new FabScrollBehavior());
		addButton.setLayoutParams(params);
		addButton.setOnClickListener(v -> openAddAddress());

		addressList = (RecyclerView)findView(R.id.addressList);
		errorLabel = (TextView)findView(R.id.error_label);

		TextView emptyUi = (TextView)findView(R.id.empty_ui);
		emptyUi.setText(R.string.addresses_empty);

		// Retrying reruns the whole load, starting from the loading state.
		setOnClickListener(R.id.try_again_button, view -> loadAddresses());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed child screen leaves the current list untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == Constants.ID_SLOT_1405 || requestCode == Constants.ID_SLOT_1406) {
			loadAddresses();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This needs addressList to be already bound so that the content view is not null. It must
		// be built before the loadAddresses call below, which starts by calling showLoading on it.
		loadingHelper = new LoadingController.StateLayoutBuilder()
			.setLoadingView(view.findViewById(R.id.loading_ui))
			.setContentView(addressList)
			.setErrorView(view.findViewById(R.id.error_ui))
			.setEmptyView(view.findViewById(R.id.empty_ui))
			.setInAnimation(R.anim.new_fade_in)
			.setOutAnimation(R.anim.new_fade_out)
			.build();

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		addressList.setLayoutManager(llm);
		addressList.setNestedScrollingEnabled(false);

		loadAddresses();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * When the button is on screen, any running animation is cancelled, the button is hidden, and
	 * it is shown again from the hidden callback. Otherwise it is shown directly.
	 */
	private void showAddButton() {
		if (addButton.isShown()) {
			addButton.clearAnimation();

			pendingShow = true;
			addButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {

				@Override
				public void onHidden(FloatingActionButton fab) {
					if (pendingShow) {
						addButton.show();
					}
				}
			});
		} else {
			addButton.show();
		}
	}

	@SuppressWarnings("PointlessBooleanExpression")
	private void loadAddresses() {
		loadingHelper.showLoading();
		// Each callback checks getView() because the view may be destroyed before the profile
		// arrives.
		Application.getComponent().getProfileModel().getProfile(false).subscribe(profile -> {
			if (getView() == null) {
				return;
			}

			final List<Address> addresses = profile.getSortedAddresses();
			// A non-empty list gets a fresh adapter on every load and shows the content. A null or
			// empty list shows the empty view, whose text was set in onViewReady.
			if ((addresses == null || addresses.isEmpty()) == false) {
				final AddressAdapter adapter = new AddressAdapter(getContext(), addresses);
				adapter.setOnItemLongClickListener(this::showAddressMenu);
				adapter.setOnItemClickListener(this::openEditAddress);
				addressList.setAdapter(adapter);

				loadingHelper.showContent();
			} else {
				loadingHelper.showEmpty();
			}

		}, error -> {
			if (getView() == null) {
				return;
			}

			loadingHelper.showError();
			// The error view's label shows the message derived from the failure.
			errorLabel.setText(ApiHelper.toErrorMessageForFragment(error, this).getMessage());
		});
	}

	/**
	 * A null address is ignored. The success toast is shown even without a view, but the reload
	 * only runs while the view exists. On failure the list is shown again and an error dialog
	 * explains the failure.
	 */
	private void deleteAddress(Address address) {
		if (address == null) {
			return;
		}

		loadingHelper.showLoading();
		Application.getComponent().getProfileApi().deleteAddress(address).subscribe(response -> {
			ToastUtils.showLongToast(this, R.string.done);
			if (hasView()) {
				loadAddresses();
			}

		}, error -> {
			if (hasView()) {
				loadingHelper.showContent();
				setDialog(ApiHelper.showErrorDialogForFragment(error, this));
			}
		});
	}

	/**
	 * Deletion is bound only to the button labelled with the platform "yes" string; the other
	 * button just closes the dialog.
	 */
	private void confirmDeleteAddress(final Address address) {
		String title = getString(R.string.remove_address);
		new DialogUtils.DialogBuilder(getActivity())
			.setTitle(title)
			.setMessageRes(R.string.are_you_sure)
			.setPositiveButton(android.R.string.no, (dialog, which) -> {})
			.setNeutralButton(android.R.string.yes, (dialog, which) -> deleteAddress(address))
			.createDialog()
			.show();
	}

	/**
	 * A positive dyConsumed (scrolling down) hides a visible button, and a negative one shows a
	 * hidden button through showAddButton. onStartNestedScroll returns true, so every nested
	 * scroll reaches this behavior.
	 */
	private class FabScrollBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

		@Override
		public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
					  @NonNull final FloatingActionButton child,
					  @NonNull View target,
					  int dxConsumed, int dyConsumed,
					  int dxUnconsumed, int dyUnconsumed, int type) {

			if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
				child.hide(new FloatingActionButton.OnVisibilityChangedListener() {

					@Override
					public void onHidden(FloatingActionButton fab) {
						// After the hide animation ends, the button is left INVISIBLE. The upward
						// branch only checks that the visibility differs from VISIBLE.
						fab.setVisibility(View.INVISIBLE);
					}
				});

			} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
				showAddButton();
			}
		}

		@Override
		public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
								 @NonNull FloatingActionButton child,
								 @NonNull View directTargetChild,
								 @NonNull View target,
								 int nestedScrollAxes,
								 int type) {
			return true;
		}
	}
}
