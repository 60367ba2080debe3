/*
 * Shows the modifier groups of one menu item in a list and hands the finished choice to the parent
 * fragment. The factories put the item, currency, optional weight amount and, for editing, an
 * existing order item into the arguments; onViewCreated parses them and builds a ModifierAdapter,
 * which gets this fragment and a scroll callback. Each button setter hides the other button, so
 * Next and Done are not shown together. Done gathers the adapter's JSON, total price and selection
 * key and passes them, with the amount and order item id, to a parent implementing
 * ModifiersChosenListener, while single-modifier sheets are requested from the activity's menu
 * presenter.
 */
package app.fragments;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.adapter.ModifierAdapter;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.ViewAnimations;
import app.analytics.Analytics;
import app.model.Currency2;
import app.menu.model.MenuItem2;
import app.menu.model.PriceInfo;
import app.store.menu.StoreMenuComponent;
import app.store.menu.presenter.StoreMenuPresenter;
import app.ui.base2.BaseFragment;
import app.ui.order.ModifierListItem;

import com.mirotra.customer.core.common.misc.ModifierItemAnimator;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Action3;

import java.math.BigDecimal;
import java.util.List;

public class ModifiersFragment extends BaseFragment {

    public static final String TAG = "ModifiersFragment";
    private static final String ARG_MENU_ITEM = "menuItem";
    private static final String ARG_AMOUNT = "measure_amount";
    private static final String ARG_ORDER_ITEM = "order_item";
    private static final String ARG_CURRENCY = "currency";

    AddToCartEvent menuItem;
    /**
     * Despite the names, modifierGroups holds the item's related modifiers and modifiers holds its
     * modifier groups; both go to the adapter in that order.
     */
    List<MenuItem3> modifierGroups;
    List<ModifierGroup> modifiers;
    /**
     * Last requested states, compared by the setters so they animate only on a real change.
     */
    private boolean nextVisible;
    private boolean doneVisible;

    private Button doneButton;
    private Button nextButton;

    RecyclerView recyclerView;
    private ModifierAdapter adapter;

    /**
     * The amount is stored as a plain string because a Bundle has no BigDecimal slot; the plain
     * form keeps the exact decimal without an exponent, e.g. 1.5E+3 is stored as 1500. A null
     * amount leaves the key absent.
     */
    public static Fragment newInstance(String menuItemDTO, Currency2 currency, BigDecimal amount) {
        Fragment fragment = new ModifiersFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurant_f_modifiers);
        args.putString(ARG_MENU_ITEM, menuItemDTO);
        args.putString(ARG_CURRENCY, JsonUtils.getGson().toJson(currency));
        if (amount != null) {
            args.putString(ARG_AMOUNT, amount.toPlainString());
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newInstance plus the order item as JSON; onDoneClicked parses it again to return its
     * id.
     */
    public static Fragment newInstanceForOrderItem(String menuItemDTO, Currency2 currency, BigDecimal amount, OrderItem orderItem) {
        Fragment fragment = new ModifiersFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurant_f_modifiers);
        args.putString(ARG_MENU_ITEM, menuItemDTO);
        args.putString(ARG_ORDER_ITEM, JsonUtils.getGson().toJson(orderItem));
        args.putString(ARG_CURRENCY, JsonUtils.getGson().toJson(currency));
        if (amount != null) {
            args.putString(ARG_AMOUNT, amount.toPlainString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Null when the activity is absent or is not a StoreMenuComponent, since instanceof is false
     * for null.
     */
    private StoreMenuPresenter findMenuPresenter() {
        if (getActivity() instanceof StoreMenuComponent) {
            return ((StoreMenuComponent) getActivity()).getMenuPresenter();
        }
        return  null;
    }

    public void setNextVisible(boolean visible) {
        setNextVisibleAnimated(visible, null);
    }

    /**
     * onEnd is passed only to the animation, so it runs only when visibility actually changes.
     * Showing Next first hides Done, and setDoneVisibleAnimated does the reverse, so the two flags
     * are never true together.
     */
    public void setNextVisibleAnimated(boolean visible, Action0 onEnd) {
        if (nextVisible != visible) {
            nextButton.setOnClickListener(null);
            if (visible) {
                setDoneVisible(false);
                ViewAnimations.fadeInWithAnimation(nextButton, onEnd, R.anim.slide_from_bottom);

            } else {
                ViewAnimations.fadeOutWithAnimation(nextButton, onEnd, R.anim.slide_to_bottom);
            }
        }
        // Text and listener are set again whenever Next ends up visible, which restores the
        // listener cleared above.
        nextVisible = visible;
        if (nextVisible) {
            nextButton.setText(getString(R.string.next));
            nextButton.setOnClickListener(v -> onNextClicked());
        }
    }

    @Override
    protected void onViewReady(View view) {
        // Caches the list and both buttons used by onViewCreated and the visibility setters.
        recyclerView = (RecyclerView) findView(R.id.modifiersGroupsList);
        doneButton = (Button) findView(R.id.doneModifiersChoiceButton);
        nextButton = (Button) findView(R.id.nextModifiersChoiceButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the host presenter, when there is one, is told to select category 8.
        StoreMenuPresenter host = findMenuPresenter();
        if(host != null) {
            host.selectCategory(8);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.logPageStart("mirotra.customer.menuModifiers.list");
        getActivity().setTitle(getString(R.string.modifiers_title));

        Bundle args = getArguments();

        // The custom manager makes the adapter's scroll requests use the slower, offset scroller
        // defined below.
        LinearLayoutManager layoutManager = new SmoothScrollLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new ModifierItemAnimator());

        if (args != null) {
            String itemDTO = args.getString(ARG_MENU_ITEM);
            String currencyStr = args.getString(ARG_CURRENCY);
            String orderItemDTO = args.getString(ARG_ORDER_ITEM);
            // Fragments made by newInstance have no order item key; Gson returns null for a null
            // string, so orderItem is then null.
            OrderItem orderItem = JsonUtils.getGson().fromJson(orderItemDTO, OrderItem.class);
            Currency2 currency = JsonUtils.getGson().fromJson(currencyStr, Currency2.class);
            if (itemDTO != null) {
                menuItem = JsonUtils.getGson().fromJson(itemDTO, AddToCartEvent.class);
                if (menuItem != null) {
                    String itemId = menuItem.menuItemId;
                    AppLogger.info(ModifiersFragment.class, "itemId=" + itemId);

                    modifierGroups = menuItem.relatedModifiers;
                    modifiers = menuItem.modifierGroups;

                    // The adapter is created only when the item has modifier groups; otherwise the
                    // list stays empty.
                    if (modifiers != null) {
                        adapter = new ModifierAdapter(getActivity(), modifierGroups, modifiers, (positionToScroll, isNextMove) -> {
                            // Scroll requests from the adapter run 200 ms later through a Handler
                            // on the thread that created the view.
                            new Handler().postDelayed(() -> recyclerView.smoothScrollToPosition(positionToScroll), 200);
                        }, this, currency, orderItem, menuItem.awardsInfo);

                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    void onNextClicked() {
        // Wired only while the Next button is visible.
        adapter.moveToNextGroup();
    }

    /**
     * The amount is read only for weightable items that were given a non-empty amount; otherwise
     * null goes out, and the display string is null for items that are not weightable. The parent
     * fragment is cast to ModifiersChosenListener, so it must implement it.
     */
    void onDoneClicked() {
        Bundle args = getArguments();
        BigDecimal amount = null;
        if (menuItem.weightable) {
            String amountStr = args.getString(ARG_AMOUNT);
            if (!TextUtils.isEmpty(amountStr)) {
                amount = new BigDecimal(amountStr);
            }
        }
        // Example: a weightable item stored with amount 0.5 yields BigDecimal 0.5 and a label from
        // formatAmountWithUnit with the item's uom.
        PriceInfo priceInfo = new PriceInfo(adapter.toJson(), adapter.getTotalPrice(), adapter.getSelectionKey());
        String orderItemDTO = args.getString(ARG_ORDER_ITEM);
        OrderItem orderItem = JsonUtils.getGson().fromJson(orderItemDTO, OrderItem.class);

        ((ModifiersChosenListener) getParentFragment()).onModifiersChosen(new MenuItem2(menuItem), amount, priceInfo,
                menuItem.weightable ? FormatUtils.formatAmountWithUnit(getContext(), amount, menuItem.uom) : null,
                orderItem != null ? orderItem.orderItemId : null);
    }

    /**
     * Forwards to the presenter's requestConfirmation; does nothing when no host presenter is
     * found.
     */
    public void openModifierSheet(ModifierListItem modifier, Action2<Boolean, Action3<Integer, Boolean, Boolean>> onSelectionChanged, boolean isPlural) {
        if (findMenuPresenter() != null) {
            findMenuPresenter().requestConfirmation(modifier, onSelectionChanged, isPlural);
        }
    }

    public void setDoneVisible(boolean visible) {
        setDoneVisibleAnimated(visible, null);
    }

    /**
     * Mirror of setNextVisibleAnimated for Done: showing it hides Next, and onEnd runs only on a
     * real change.
     */
    public void setDoneVisibleAnimated(boolean visible, Action0 onEnd) {

        if (doneVisible != visible) {
            doneButton.setOnClickListener(null);

            if (visible) {
                setNextVisible(false);

                ViewAnimations.fadeInWithAnimation(doneButton, onEnd, R.anim.slide_from_bottom);

            } else {
                ViewAnimations.fadeOutWithAnimation(doneButton, onEnd, R.anim.slide_to_bottom);
            }
        }
        doneVisible = visible;
        if (doneVisible) {
            doneButton.setText(getString(R.string.done));
            doneButton.setOnClickListener(v -> onDoneClicked());
        }
    }

    /**
     * Implemented by the parent fragment; orderItemId is null when no order item was passed in.
     */
    public interface ModifiersChosenListener {
        void onModifiersChosen(MenuItem2 menuItem, BigDecimal amount, PriceInfo priceInfo, String amountStr, String orderItemId);
    }

    /**
     * Layout manager whose smooth scrolls stop with the target row a third of a modifier row below
     * the top, at a speed set by SCROLL_DPI.
     */
    class SmoothScrollLayoutManager extends LinearLayoutManager {
        /**
         * Speed per pixel is 150 / densityDpi milliseconds, e.g. at 480 dpi 0.3125 ms per pixel,
         * so 1000 px takes about 313 ms.
         */
        private static final float SCROLL_DPI = 150.0f;
        private Context context;
        LinearSmoothScroller smoothScroller;

        public SmoothScrollLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {

            // A new scroller is built for each request, and its target position is set before it
            // starts.
            smoothScroller = new LinearSmoothScroller(context) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
                @Override
                public int calculateDyToMakeVisible(View view, int snapPreference) {

                    int dy = 0;
                    // isAdded and getResources belong to the enclosing fragment, so after it
                    // detaches no offset is computed and dy stays 0.
                    if (isAdded()) {
                        RecyclerView.LayoutManager layoutManager = getLayoutManager();
                        if (!layoutManager.canScrollVertically()) {
                            return dy;
                        }

                        // scroll a third of a modifier row less, so the previous row stays visible
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                        // Example: with modifier_height at 90 px, a row whose decorated top is 500
                        // with no margin is treated as starting at 470; the snapPreference
                        // argument is replaced by -1 below.
                        final int top = layoutManager.getDecoratedTop(view) - params.topMargin - (getResources().getDimensionPixelSize(R.dimen.modifier_height) / 3);
                        final int bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
                        final int start = layoutManager.getPaddingTop();
                        final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
                        dy = calculateDtToFit(top, bottom, start, end, -1);
                    }

                    return dy;
                }
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return SCROLL_DPI / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        /**
         * Turning this off keeps RecyclerView from running the extra pre-layout pass that
         * predictive item animations need.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
