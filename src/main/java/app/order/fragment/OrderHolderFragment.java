/*
 * Hosts the order screens as a stack of child fragments and implements the CustomerView callbacks
 * that the injected presenter calls. Each callback turns into one of a few actions: pushing a
 * child fragment, showing a dialog, launching an activity, or forwarding to the OrderFragment
 * found under the "OrderFragment" tag. onCreate reads the order id, store id and view type from
 * the arguments and builds the component that injects presenter. onViewCreated then wires the
 * toolbar, the error label and a LoadingController that switches between loading, content, error
 * and progress views. Callbacks that touch toolbar or stateView rely on onViewCreated having run.
 */
package app.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.constants.Constants;
import app.model.Address;
import app.model.NavDrawerItem;
import app.common.util.ActivityLauncher;
import app.common.util.AppSettings;
import app.common.util.DialogFactory;
import app.common.util.LoadingController;
import app.common.util.ToastUtils;
import app.ui.order.DeliveryInfo;
import app.fragments.CartFragment;
import app.fragments.MenuItemFragment;
import app.fragments.ModifiersFragment;
import app.menu.model.MenuItem2;
import app.menu.model.PriceInfo;
import app.order.component.ComponentProvider;
import app.order.component.impl.OrderComponentImpl;
import app.provide.factory.SourceFactory;
import app.view.contract.CustomerView;
import ui.dialog.ChooserDialog;
import app.order.model.OrderModel;
import app.order.model.OrderVo;
import order.presenter.OrderView;
import app.payment.model.PaymentInstrument;
import app.payment.ui.PaymentInstrumentFragment;
import app.store.browse.StoreListOnMapFragment;
import app.ui.base.DrawerActivity;
import app.ui.base2.BaseFragment;
import app.ui.base2.NavigationFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.DialogAction;
import com.mirotra.customer.core.common.misc.OrderListItem;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Also receives the result of ModifiersFragment and passes it straight to the presenter, and acts
 * as the ComponentProvider that hands that presenter to child screens.
 */
public class OrderHolderFragment extends NavigationFragment implements CustomerView, ComponentProvider,
        ModifiersFragment.ModifiersChosenListener {

    /**
     * Returned by getLogTag as this fragment's log tag.
     */
    private static final String fragmentName = "OrderHolderFragment";

    private Toolbar toolbar;
    private TextView errorLabel;
    private LoadingController stateView;
    /**
     * Filled in onCreate from the arguments. Value 0 means the order-items view mode, and it
     * reaches SourceFactory as the boolean orderViewType == 0.
     */
    private int orderViewType;
    /**
     * Package-private so that OrderHolderFragment_MembersInjector.injectPresenter can assign it.
     * It stays null until injection in onCreate.
     */
    OrderView presenter;

    /**
     * Argument keys shared by newInstance, onCreate and showEmptyCart.
     */
    private static final String PARAM_ORDER_ID = "order_id";
    private static final String PARAM_STORE_ID = "store_id";
    private static final String PARAM_ORDER_VIEW_TYPE = "orderViewType";


    /**
     * Stores the holder layout under "layoutIdArg" next to the ids and the view type. Null ids are
     * stored as null, and onCreate then hands null to SourceFactory.
     */
    public static OrderHolderFragment newInstance(String orderId, String storeId, int orderViewType) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_fragments_holder);
        args.putString(PARAM_ORDER_ID, orderId);
        args.putString(PARAM_STORE_ID, storeId);
        args.putInt(PARAM_ORDER_VIEW_TYPE, orderViewType);
        OrderHolderFragment orderHolderFragment = new OrderHolderFragment();
        orderHolderFragment.setArguments(args);
        return orderHolderFragment;
    }

    private void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void hideProgress() {
        ActivityLauncher.openMainWithProfile(getActivity(), NavDrawerItem.HISTORY);
    }

    @Override
    public void showMessageDialog(DeliveryInfo deliveryInfo) {
        // Launches the add-address screen with the delivery info, using the activity returned by
        // getErrorHandler.
        ActivityLauncher.openAddAddressWithParams(getErrorHandler(), deliveryInfo);
    }

    @Override
    public void showConfirmation(String text, String updateId, boolean isEditable) {
        // EditNotesFragment takes the update id first, then isEditable, then the text.
        // showProfileUpdate passes the text first and null last.
        pushFragmentFadeStrict(EditNotesFragment.newInstance(updateId, isEditable, text), "EditNotesFragment");
    }

    @Override
    public void showEmptyView() {
        // Shown on the child fragment manager without a tag, then also registered through
        // showDialogFragment.
        VerifyContactFragment fragment = VerifyContactFragment.newInstance(false, true);
        fragment.show(getChildFragmentManager(), null);
        showDialogFragment(fragment);
    }

    @Override
    public void showSuggestions(List<String> promotionCodes, boolean editable) {
        // If a PromoCodesListFragment already exists, the back stack is popped down to its entry
        // (flag 0 keeps that entry), and promotionCodes and editable go unused. Otherwise a new
        // one is pushed under PROMO_CODES_FRAGMENT, which is the same string as the lookup tag.
        if (findFragmentByTag("PromoCodesListFragment") != null)
            getChildFragmentManager().popBackStack("PromoCodesListFragment", 0);
        else
            pushFragmentWithTag(PromoCodesListFragment.newInstance(promotionCodes, editable), PromoCodesListFragment.PROMO_CODES_FRAGMENT);
    }

    /**
     * Swaps whatever sits in toolbarArea for view, so the container holds exactly one child
     * afterwards. The container is pinned to the top-right of the toolbar at wrap-content size.
     */
    public void setToolbarButton(ImageView view) {
        ViewGroup toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        toolbarArea.removeAllViews();
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        toolbarArea.setLayoutParams(layoutParams);
        toolbarArea.addView(view);
    }

    @Override
    public void showLocation(String location, PaymentInstrument paymentInstrument) {
        // Nothing is launched when getCallbacks returns null.
        DrawerActivity activity = getCallbacks();
        if (activity == null)
            return;

        Intent intent = ActivityLauncher.createPaymentIntent(activity, location, paymentInstrument);
        startActivity(intent);
        // The drawer indicator is refreshed after the payment activity is started.
        activity.updateDrawerIndicator();
    }


    @Override
    public void showBadgeCount(Integer badgeCount) {
        pushFragment(PartySizeFragment.newInstance(badgeCount));
    }

    @Override
    public void showTotalPrice(BigDecimal price) {
        pushFragment(EditChangeFromFragment.newInstance(price));
    }

    @Override
    public void showOrderStatus(OrderModel order) {
        // The update is dropped when no OrderFragment is registered under its tag.
        OrderFragment fragment = findOrderFragment();
        if (fragment != null)
            fragment.updateOrder(order);
    }

    @Override
    public void hideKeyboard() {
        // Opens the authentication screen.
        ActivityLauncher.openAuth(getActivity());
    }

    /**
     * Empties the toolbar button container; refreshList calls this before pushing the add-promo
     * screen.
     */
    public void clearToolbarButtons() {
        ViewGroup toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        toolbarArea.removeAllViews();
    }

    @Override
    public void showLoading() {
        // Asks the registered OrderFragment, if any, to show its confirm dialog.
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null)
            orderFragment.showConfirmDialog();
    }

    public void setToolbarTitleRes(int titleId) {
        toolbar.setTitle(titleId);
    }

    @Override
    public void showMenuItems(List<DialogAction> dialogActions) {
        // The choice dialog is built from dialogActions and handed to setDialog.
        setDialog(DialogFactory.createChoiceDialog(dialogActions, getContext()));
    }

    @Override
    public void showStatusMessage(Integer pointsLeft, String loyaltyID) {
        pushFragment(PointsAmountFragment.newInstance(pointsLeft, loyaltyID));
    }

    @Override
    public void showCountries(List<String> itemList) {
        // Shows a fixed items-unavailable message, so itemList does not appear in it. Dismissing
        // the dialog finishes the host activity.
        DialogFactory.createMessageDialogWithDismiss(getContext(), getString(R.string.items_unavailable_title), getString(R.string.items_unavailable_details),
                dialog -> getActivity().finish());
    }

    @Override
    public void showStoreDetails(OrderItem orderItem, StoreDetails storeDetails, AddToCartEvent event) {
        // AppSettings picks the flow. When inline weight and modifiers is off, ModifiersFragment
        // is pushed with the event serialized by Gson, the tenant currency and the item weight.
        // Otherwise MenuItemFragment gets the same JSON.
        if (!AppSettings.getInlineWeightAndModifiers()) {
            pushFragmentFadeStrict(ModifiersFragment.newInstanceForOrderItem(JsonUtils.getGson().toJson(event), storeDetails.tenant.currency,
                    orderItem.weight, orderItem), "ModifiersFragment");
        } else {
            // Added by tag only, with no container view and no back-stack entry. hideLoading later
            // looks it up by the "MenuItemFragment" tag.
            MenuItemFragment menuItemFragment = MenuItemFragment.newInstance(JsonUtils.getGson().toJson(event), storeDetails, orderItem);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(menuItemFragment, "MenuItemFragment");
            transaction.commit();
        }
    }

    @Override
    public void showDeliverySlot(Date date, String string, boolean isConfigurableDelivery) {
        pushFragment(EditOrderTimeFragment.newInstance(date, string, isConfigurableDelivery));
    }

    @Override
    public void showNotice(String apiKey, boolean hasData) {
        // The "FloorPlanFragment" tag lets hideLoading find this screen and reload it.
        pushFragmentWithTag(FloorPlanFragment.newInstance(apiKey, hasData), "FloorPlanFragment");
    }

    @Override
    public void showEmptyCart() {
        // Nothing happens unless hasView() is true. Without arguments, the title cannot be
        // built, so the method also returns early.
        if (!hasView()) return;

        Bundle args = getArguments();

        if (args == null) return;

        // view type 0 shows the order items; only then the order number goes into the title
        boolean isInOrderItemsViewMode = args.getInt(PARAM_ORDER_VIEW_TYPE) == 0;

        // Example: view type 0 with an "order_number" of 42 in the arguments gives the
        // order_details_with_number title formatted with 42. Any other view type, or a missing
        // number (read as -1), keeps the plain orderDetailsTitle.
        String title = getString(R.string.orderDetailsTitle);
        long orderNumber = args.getLong("order_number", -1);

        if (isInOrderItemsViewMode && orderNumber != -1) {
            title = getString(R.string.order_details_with_number, orderNumber);
        }

        setToolbarTitle(title);

        // There are three cases. An empty holder gets a new OrderFragment set under its tag. A
        // holder showing some other screen either slides in a new OrderFragment or returns to the
        // existing one. A holder already showing OrderFragment just reloads the order.
        Fragment orderFragment = getCurrentFragment();
        if (orderFragment == null) {
            setFragmentWithTag(OrderFragment.newInstance(), "OrderFragment", false);
        } else if (!(orderFragment instanceof OrderFragment)) {
            if (findOrderFragment() == null) {
                pushFragmentSlide(OrderFragment.newInstance(), "OrderFragment");
            } else {
                // Pops every entry above the back-stack entry named "OrderFragment", so that
                // entry's fragment is shown again.
                getChildFragmentManager().popBackStack("OrderFragment", 0);
            }
        } else {
            ((OrderFragment) orderFragment).loadOrder();
        }

        // Reached in all three cases, so the content view is shown whichever branch ran.
        stateView.showContent();
    }

    @Override
    public void showOrderDetails(OrderVo order) {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.updateOrderInfo(order);
        }
    }

    @Override
    public void refreshList() {
        // Clears the toolbar buttons and sets the add-promo title before pushing the add screen.
        clearToolbarButtons();
        setToolbarTitleRes(R.string.promo_code_add_title);
        pushFragment(AddPromoCodeFragment.newInstance());
    }

    @Override
    public void onModifiersChosen(MenuItem2 menuItem, BigDecimal price, PriceInfo priceInfo, String notes, String quantity) {
        // Relies on presenter having been injected in onCreate.
        presenter.showPaymentInfo(menuItem, price, priceInfo, notes, quantity);
    }

    @Override
    public void showError(Throwable networkError) {
        setDialog(ApiHelper.showErrorDialogForFragment(networkError, this));
    }

    @Override
    protected String getLogTag() {
        return fragmentName;
    }

    @Override
    public void dismissDialog() {
        // Switches the state layout to its loading view; no dialog is touched.
        stateView.showLoading();

    }

    @Override
    public void showSuccess() {
        // Lets the registered OrderFragment, if any, set up its history button.
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null)
            orderFragment.setupHistoryButton();
    }

    @Override
    public void showOrderUpdate(OrderModel order) {
        OrderFragment fragment = findOrderFragment();
        if (fragment != null)
            fragment.refreshOrder(order);
    }

    @Override
    public void showStoreInfo(StoreDetails storeDetails) {
        // The title embeds the display name of the store's type, read from its string resource.
        setDialog(DialogFactory.createMessageDialogForFragment(this,
                getString(R.string.store_with_type_closed_title, getString(storeDetails.type.getNameRes())),
                getString(R.string.store_with_type_closed_details)));
    }

    @Override
    public void showMessage(String id, String msg) {
        // Opens the store info screen for id, passing an empty string and true; msg is not shown.
        ActivityLauncher.openStoreInfo(getActivity(), id, "", true);
    }

    @Override
    public void hideSplash() {
        // Without a host the child fragment manager cannot be used, so the method returns before
        // touching it.
        if (getHost() == null)
            return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Puts CartFragment into fragmentHolder under the MENU drawer tag. commitAllowingStateLoss
        // lets this run after state has been saved, at the risk of the change being lost on
        // restore.
        transaction.replace(R.id.fragmentHolder, CartFragment.newInstance(), NavDrawerItem.MENU.tag);
        transaction.commitAllowingStateLoss();
        stateView.showContent();
    }

    @Override
    public void showNetworkError(Throwable e) {
        // Shows the error view with the message ApiHelper derives from the throwable for this
        // fragment.
        stateView.showError();
        errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
    }

    @Override
    public void showItemDetails(OrderVo order) {
        // Dismisses any dialogs of the OrderFragment first. The loaded order is then delivered
        // only when a CheckoutFragment is the current child.
        BaseFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.dismissDialogs();
        }

        if (getCurrentFragment() instanceof CheckoutFragment) {
            CheckoutFragment fragment = (CheckoutFragment) getCurrentFragment();
            fragment.onOrderLoaded(order);
        }

    }

    @Override
    public OrderView provideProfile() {
        // PromoCodesListFragment.getListener also reads this value and uses it as its Listener.
        return presenter;
    }

    @Override
    public void hideLoading() {
        // When the current child is EditOrderTimeFragment, the FloorPlanFragment found by tag is
        // told to reload its data.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof EditOrderTimeFragment) {
            Fragment floorPlanFragment = findFragmentByTag("FloorPlanFragment");
            if (floorPlanFragment instanceof FloorPlanFragment) {
                ((FloorPlanFragment) floorPlanFragment).reloadData();
            }
        }
        // Unless a visible MenuItemFragment exists, a back press is sent to the activity. When one
        // is visible and the current child is a CartFragment, a fresh CartFragment replaces it
        // with a fade under the MENU tag.
        Fragment menuItemFragment = findFragmentByTag("MenuItemFragment");
        if (menuItemFragment == null || !menuItemFragment.isVisible()) {
            getActivity().onBackPressed();
        } else {
            if (fragment instanceof CartFragment)
                replaceFragmentFade(CartFragment.newInstance(), NavDrawerItem.MENU.tag);
        }

    }

    @Override
    public void showSignIn() {
        pushFragment(PaymentInstrumentFragment.newInstance());
    }

    @Override
    public void showPaymentMethods(Address profileAddress) {
        // Shows a to-do error toast, then reveals the existing StoreListOnMapFragment or adds a
        // new one under that tag.
        ToastUtils.showTodoError();
        if (findFragmentByTag("StoreListOnMapFragment") != null) {
            showExistingFragment("StoreListOnMapFragment");
        } else {
            addOrShowFragment(StoreListOnMapFragment.newInstance(), "StoreListOnMapFragment");
        }
    }

    @Override
    public void finishScreen() {
        // Switches the state layout back to its content view.
        stateView.showContent();
    }

    @Override
    public void showReservation(String tenantId, String type, Date date) {
        pushFragment(StoreListFragment.newInstance(tenantId, type, date));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in request code is handled before the presenter null check. A sign-in result arriving
        // while presenter is null would therefore throw a NullPointerException.
        if (requestCode == Constants.ID_SLOT_1403) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.hideMenu();
            }
        }
        // The remaining results are handled only with a presenter and RESULT_OK. For ID_SLOT_1405,
        // a missing profile address restarts through onStart and a present one goes to
        // onItemAdded. For ID_SLOT_1412 the presenter is told the action was cancelled.
        if (presenter != null) {
            if (resultCode != Activity.RESULT_OK) return;
            if (requestCode == Constants.ID_SLOT_1405) {
                Address profileAddress = data.getParcelableExtra("extra_profile_address");
                if (profileAddress == null) {
                    presenter.onStart();
                } else {
                    presenter.onItemAdded(profileAddress);
                }
            } else if (requestCode == Constants.ID_SLOT_1412) {
                presenter.onCancelled();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments at all, the ids stay null and orderViewType keeps its field default of
        // 0. Arguments without the view-type key give 1 instead. The two cases therefore hand
        // opposite booleans to SourceFactory.
        String orderId = null;
        String storeId = null;
        Bundle args = getArguments();
        if (args != null) {
            orderId = args.getString(PARAM_ORDER_ID, null);
            storeId = args.getString(PARAM_STORE_ID, null);
            orderViewType = args.getInt(PARAM_ORDER_VIEW_TYPE, 1);
        }

        // Builds the order component from the application component and a SourceFactory that
        // carries this view, both ids and the view-mode flag, then injects presenter. This has to
        // finish before onViewCreated calls presenter.onClose.
        OrderComponentImpl
                .builder()
                .appComponent(Application.getComponent())
                .profileModule(new SourceFactory(this, orderId, storeId, orderViewType == 0))
                .build()
                .injectFragment(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.app_toolbar);
        errorLabel = view.findViewById(R.id.error_label);
        // Maps loading, content, error and progress states to the holder's views, with fade
        // animations between them.
        stateView = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.holder_loadingUi))
                .setContentView(view.findViewById(R.id.fragmentHolder))
                .setErrorView(view.findViewById(R.id.holder_errorUi))
                .setProgressView(view.findViewById(R.id.order_checkoutLoadingUi))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // getCallbacks is assumed non-null here, unlike in showLocation.
        getCallbacks().setupToolbar(toolbar);
        getActivity().setTitle(R.string.shopping_cart);


        // With no child fragments yet, for example on first creation, the presenter is asked to
        // start the flow through onClose. When children already exist, the drawer toggle is
        // disabled unless a CartFragment is on top.
        if (getChildFragmentManager().getFragments().isEmpty()) {
            presenter.onClose();
        } else {
            Fragment currentFragment = getCurrentFragment();
            if (!(currentFragment instanceof CartFragment)) {
                getCallbacks().disableDrawerToggle();
            }
        }
    }

    @Override
    public void showCouponResult(String errorMessage, boolean restoreCheckout) {
        ActivityLauncher.openOrderReview(getActivity(), errorMessage, restoreCheckout);
    }

    @Override
    public void hideRefresh() {
        // Replaces the current child with a new CheckoutFragment.
        replaceFragment(CheckoutFragment.newInstance());
    }

    @Override
    public void showRatingForm(OrderDto order) {
        pushFragment(OrderFreeItemsFragment.newInstance(order));
    }

    @Override
    public void showProfileUpdate(String text, boolean editable) {
        // The text comes first here and null last, the reverse of the argument order in
        // showConfirmation.
        pushFragment(EditNotesFragment.newInstance(text, editable, null));
    }

    @Override
    public void showToast(String message) {
        pushFragment(ThirdPartyPointsFragment.newInstance(message));
    }

    @Override
    public void showNoNetwork() {
        ActivityLauncher.openMainClearTop(getActivity());
    }

    @Override
    public void showAllergens(List<OrderListItem> orderListItems) {
        // Shown on the parent fragment manager from requireFragmentManager, not on the child
        // manager that showEmptyView uses, then registered through showDialogFragment.
        ChooserDialog dialog = ChooserDialog.newInstance(orderListItems);
        dialog.show(requireFragmentManager(), "ChooserDialog");
        showDialogFragment(dialog);
    }

    /**
     * Returns null both when no fragment has the tag and when the tagged fragment is not an
     * OrderFragment; callers skip their work on null.
     */
    private OrderFragment findOrderFragment() {
        Fragment f = findFragmentByTag("OrderFragment");
        if (f instanceof OrderFragment)
            return (OrderFragment) f;

        return null;
    }


}
