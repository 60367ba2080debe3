/*
 * Shows the shopping cart for the order the parent host is working on. onViewCreated runs the load
 * chain. It reads the locally stored order, fills in each item's category name and currency from
 * the store menu, and fetches the tenant. It then checks whether the store counts as open and
 * hands the result to renderCart, which builds the list adapter or shows the empty state. The
 * presenter has to be injected in onCreate before that chain runs, and the parent fragment must
 * implement ComponentProvider. The cancel, checkout and empty-state buttons go through clearCart,
 * checkout and startShopping, which update local order storage or the parent host.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.common.util.LoadingController;
import app.common.util.ViewAnimations;
import app.order.component.ComponentProvider;
import app.order.local.OrderModel;
import order.presenter.OrderView;
import app.cart.adapter.CartAdapter;
import app.data.store.MenuModel;
import app.ui.base2.BaseFragment;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.Store2;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;

public class CartFragment extends BaseFragment {
    private static final String TAG = "ShoppingCartFragment";

    private RecyclerView itemList;
    private View buttonLayout;
    private Button checkoutButton;
    private LoadingController stateLayout;
    private Store2 tenant;
    /**
     * The order produced by the load chain; checkout saves it and clearCart sets it back to null.
     */
    private OrderDto order;

    /**
     * Package-private so that CartFragmentMembersInjector can assign it; it is filled during
     * onCreate and first read in onViewCreated.
     */
    OrderModel presenter;

    public static CartFragment newInstance() {
        Bundle args = new Bundle();
        // The layout resource travels in the arguments under the key "layoutIdArg" rather than
        // being inflated here.
        args.putInt("layoutIdArg", R.layout.store_f_shopping_cart);
        CartFragment fragment = new CartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void startShopping() {
        getParentHost().onDestroy();
    }

    /**
     * A null order, one with zero items or one no longer stored locally (the cart was cleared
     * while the answer was on its way) shows the empty state and hides the button bar instead of
     * building an adapter.
     */
    private void renderCart(OrderDto orderDto, boolean isTenantOpen) {
        // Re-reads the order by id from the presenter, so the adapter gets the locally stored
        // copy, while the item-count check still uses the order that was passed in.
        final OrderDto order = orderDto == null ? null : presenter.findLocalOrder(orderDto.orderId);
        if(order != null && orderDto.getItemCount() != 0) {
            itemList.setLayoutManager(new LinearLayoutManager(getContext()));
            CartAdapter adapter = new CartAdapter(getContext(), order, isTenantOpen);
            // Lets the adapter switch this fragment to the empty state through showEmpty.
            adapter.setEmptyCallback(this::showEmpty);
            // tenant is always set at this point, because the load chain stores it before the
            // subscriber calls renderCart.
            adapter.setItemClickListener(item -> getParentHost().showStore(item, tenant));
            adapter.setNoteClickListener(getParentHost()::showOrderDetail);

            itemList.setAdapter(adapter);
            stateLayout.showContent();

            // The button bar only slides in when there are items to act on.
            ViewAnimations.fadeInWithAnimation(buttonLayout, null, R.anim.slide_from_bottom);
        } else {
            stateLayout.showEmpty();
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private OrderView getParentHost() {
        // Throws ClassCastException if the parent fragment does not implement ComponentProvider;
        // every host call in this class goes through here.
        return ((ComponentProvider) getParentFragment()).provideProfile();
    }

    private Single<Boolean> checkTenantOpen(String tenantId) {
        return Application.getComponent().getStoreRepository().getStore(tenantId)
                .map(store -> store.tenant == null || store.tenant.hasOptionSixteen());
    }

    public void showEmpty() {
        this.stateLayout.showEmpty();
    }

    public void clearCart() {
        // Removes the order by the host's current order id, not by the id held in the order field.
        this.presenter.removeLocalOrder(getParentHost().getOrderId());
        this.order = null;
        Analytics.logOrderReset();
        this.stateLayout.showEmpty();
    }

    public void checkout() {
        this.presenter.saveLocalOrder(order);
        getParentHost().onPause();
    }

    @Override
    protected void onViewReady(View view) {
        this.itemList = (RecyclerView) findView(R.id.orderItems);
        this.buttonLayout = findView(R.id.buttonLayout);
        this.checkoutButton = (Button) findView(R.id.checkoutButton);
        setOnClickListener(R.id.cancelButton, (v) -> clearCart());
        setOnClickListener(R.id.checkoutButton, (v) -> checkout());
        setOnClickListener(R.id.empty_button, (v) -> startShopping());

        TextView labelView = (TextView) findView(R.id.empty_label);
        labelView.setText(R.string.cart_empty);

        ImageView iconView = (ImageView) findView(R.id.empty_icon);
        iconView.setImageResource(R.drawable.ic_shopping_cart_empty);

        Button button = (Button) findView(R.id.empty_button);
        button.setText(R.string.start_shopping);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onViewCreated, which calls the presenter as soon as the view exists.
        Application.getComponent().injectCartFragment(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.logPageStart("mirotra.customer.cart.list.common");

        stateLayout = new LoadingController.StateLayoutBuilder()
            .setLoadingView(view.findViewById(R.id.loading_ui))
            .setContentView(view.findViewById(R.id.content_ui))
            .setErrorView(view.findViewById(R.id.error_ui))
            .setEmptyView(view.findViewById(R.id.empty_ui))
            .setInAnimation(R.anim.new_fade_in)
            .setOutAnimation(R.anim.new_fade_out)
            .build();

        getActivity().setTitle(R.string.shopping_cart);

        final String orderId = getParentHost().getOrderId();
        // The value from getCurrency is used as the tenant id, both for loading the menu and for
        // the open check when no order exists.
        final String tenantId = getParentHost().getCurrency();

        transform(presenter.getLocalOrder(orderId)
            .flatMap(orderDto -> MenuModel.getInstance().loadMenu(tenantId).flatMap(menuItems -> {
                // A null or empty item list skips the annotation and passes the order on
                // unchanged.
                if (!CollectionUtils.isEmpty(orderDto.orderItems)) {
                    for (OrderItem orderItem : orderDto.orderItems) {
                        for (MenuCategory menuItem : menuItems) {
                            for (AddToCartEvent item2 : menuItem.menuItems) {
                                // The break only ends the scan of the current category, so the
                                // remaining categories are still searched. If an id appears in
                                // several categories, the last matching category's name wins.
                                if (item2.menuItemId.equals(orderItem.menuItemId)) {
                                    orderItem.categoryName = menuItem.name;
                                    // Every matched item takes its currency from the order's store
                                    // tenant.
                                    orderItem.currency = orderDto.store.tenant.currency;
                                    break;
                                }
                            }
                        }
                    }
                }
                return Single.just(orderDto);
            }))
            .flatMap(orderDto -> Application.getComponent().getTenantProvider().getTenant().flatMap(tenant1 -> {
                // Saved for the item click handler that renderCart installs.
                tenant = tenant1;
                return Single.just(orderDto);
            }))
            .flatMap(orderDto -> {
                // Stored before the open check so that the subscriber's call to renderCart(order,
                // …) reads this same order.
                order = orderDto;
                return orderDto != null? checkTenantOpen(orderDto.getStoreId()): checkTenantOpen(tenantId);
            })
            .subscribe(isTenantOpen -> renderCart(order, isTenantOpen), error -> {
                // Any failure in the chain ends in the empty state with the button bar hidden, the
                // same as an empty cart.
                AppLogger.error(TAG, error.getMessage());
                stateLayout.showEmpty();
                buttonLayout.setVisibility(View.GONE);
            }));

        // The label reflects login state when the view is created and is not refreshed afterwards.
        checkoutButton.setText(PosAccount.isLogged()? R.string.proceed:
            R.string.sign_in_button);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
