/*
 * Lets the user pick free gift items for an order. The order arrives as JSON in the arguments and
 * is parsed in onViewCreated. The promo groups for the order's store are then loaded through a
 * listener the host activity supplies. Quantities already chosen are filled in from the order's
 * selected gifts before the list is shown. The adapter reports each quantity change so the accept
 * button stays enabled only while something is selected, and accept or cancel hands the result
 * back to the same listener.
 */
package app.order.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.analytics.firebase.FunnelStep;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.LoadingController;
import app.order.adapter.OrderItemsAdapter;
import app.order.component.ComponentProvider;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dto.FreeOrderItem;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.PromoGroup;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class OrderFreeItemsFragment extends BaseFragment implements OrderItemsAdapter.CountChangeListener {
	private static final String TAG = "OrderFreeItemsFragment";

	RecyclerView freeItemsRecyclerView;
	Button acceptButton;
	Button cancelButton;

	OrderItemsAdapter freeItemsAdapter;
	private List<PromoGroup> freeItems;

	private OrderDto order;
	private LoadingController stateLayout;

	/**
	 * The order is stored as a Gson JSON string under "order" and rebuilt with the same Gson
	 * instance in onViewCreated.
	 */
	public static OrderFreeItemsFragment newInstance(OrderDto order) {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_free_items);
		args.putString("order", JsonUtils.getGson().toJson(order));
		OrderFreeItemsFragment fragment = new OrderFreeItemsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The object the activity returns from provideProfile serves as the FreeItemsListener; without
	 * a ComponentProvider this is null and both buttons do nothing.
	 */
	private FreeItemsListener getListener() {
		if (getActivity() instanceof ComponentProvider) {
			return ((ComponentProvider) getActivity()).provideProfile();
		} else {
			return null;
		}
	}

	/**
	 * For each menu item in each group, FreeOrderItem.totalQuantity works out the selected
	 * quantity for that promo id and menu item id from the earlier selection and applies it to the
	 * group. The list is a one-column grid built with the foreground activity's application
	 * context.
	 */
	private void showFreeItems(List<PromoGroup> items, List<FreeOrderItem> selectedItems) {
		if (!hasView()) return;

		this.freeItems = items;
		if (selectedItems != null && selectedItems.size() > 0) {
			PromoGroup.forEachMenuItem(freeItems, (menuItem, promoGroup) -> {
				String menuItem1 = menuItem.menuItemId;
				int quantity = FreeOrderItem.totalQuantity(selectedItems, promoGroup.promoId, menuItem1);
				promoGroup.applySelectedQuantity(menuItem1, quantity);
			});
		}
		freeItemsAdapter = new OrderItemsAdapter(freeItems, getContext());
		freeItemsAdapter.listener = this;
		GridLayoutManager layoutManager = new GridLayoutManager(Application.getInstance().getForegroundActivity().getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false);
		freeItemsRecyclerView.setLayoutManager(layoutManager);
		freeItemsRecyclerView.setAdapter(freeItemsAdapter);
	}

	@Override
	public void onCountChanged() {
		boolean emptySelection = true;
		for (PromoGroup g : freeItems) {
			if (g.selectedItemsQty > 0) {
				emptySelection = false;
				break;
			}
		}
		acceptButton.setEnabled(!emptySelection);
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected void onViewReady(View rootView) {
		freeItemsRecyclerView = rootView.findViewById(R.id.free_items_recycler_view);

		acceptButton = rootView.findViewById(R.id.accept_free_choose_button);
		// Collects one FreeOrderItem per menu item across all groups; menu items for which
		// fromMenuItem returns null are left out.
		acceptButton.setOnClickListener(v -> {
			FreeItemsListener listener = getListener();
			if (listener != null) {
				ArrayList<FreeOrderItem> items = new ArrayList<>();
				PromoGroup.forEachMenuItem(freeItems, (menuItem, g) -> {
					FreeOrderItem fi = FreeOrderItem.fromMenuItem(g.promoId, menuItem);
					if (fi != null) {
						items.add(fi);
					}
				});
				listener.onFreeItemsSelected(items);
			}
		});

		cancelButton = rootView.findViewById(R.id.cancel_free_choose_button);
		// Cancel passes null to the listener instead of a list.
		cancelButton.setOnClickListener(v -> {
			FreeItemsListener listener = getListener();
			if (listener != null) {
				listener.onFreeItemsSelected(null);
			}
		});
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_GIFT);
		// Without arguments, order stays null and the load below never starts.
		Bundle b = getArguments();
		if (b != null) {
			String json = b.getString("order");
			order = JsonUtils.getGson().fromJson(json, OrderDto.class);
		}

		// Only loading and content views are set up, so a failed load shows the content again and
		// reports the error in a dialog.
		stateLayout = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();

		requireActivity().setTitle(getActivity().getResources().getString(R.string.select_gifts));

		FreeItemsListener listener = getListener();
		// Loading starts only when both a listener and an order are present; otherwise the screen
		// stays in its initial state.
		if (listener != null && order != null) {
			stateLayout.showLoading();

			listener.loadFreeItems(order.getStoreId())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(list -> {
						if (!hasView()) return;
						stateLayout.showContent();
						showFreeItems(list, order.selectedGifts);
						onCountChanged();
					}, e -> {
						AppLogger.logException(e);

						if (hasView()) {
							stateLayout.showContent();
							setDialog(DialogFactory.createErrorDialogForFragment(this, ApiHelper.toErrorMessageForFragment(e, this).getText()));
						}
					});
		}
	}

	/**
	 * Implemented by the object the host activity's ComponentProvider returns; it both loads the
	 * promo groups and receives the final selection.
	 */
	public interface FreeItemsListener {
		void onFreeItemsSelected(List<FreeOrderItem> items);
		Single<List<PromoGroup>> loadFreeItems(String storeId);
	}
}
