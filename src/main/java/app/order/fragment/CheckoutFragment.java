/*
 * Shows the result of checkout: first a loading view, then the order number, formatted price,
 * optional custom time text, expected delivery window and a pay button. onViewCreated subscribes
 * to the view model's feedback stream. Each OrderVo goes through handleOrder to showOrderResult
 * and bindOrder, and each OrderDetailsVo goes to showPaymentResult and bindPayment. Any other type
 * is reported back as an error. onViewReady fills the widget references and onDestroyView drops
 * the subscription, so results reach the widgets only while the view exists.
 */
package app.order.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.Analytics;
import app.common.util.FormatUtils;
import app.common.util.LoadingController;
import app.common.util.ViewAnimations;
import app.order.component.ComponentProvider;
import app.order.model.OrderDetailsVo;
import app.order.model.OrderVo;
import order.presenter.OrderView;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Subscription;

import java.io.InvalidClassException;
import java.math.BigDecimal;

public class CheckoutFragment extends BaseFragment {

    private static final String TAG = "CheckoutFragment";

    private long startTime;

    TextView priceText;

    TextView timeCustomText;

    TextView titleText;

    TextView detailsText;

    ImageView loaderImage;

    Button payButton;

    LinearLayout approximateLayout;

    TextView approximateDateText;

    TextView approximateTimeText;

    LoadingController loadingHelper;

    private Subscription feedbackSubscription;

    /**
     * Looks the view model up on each call instead of caching it. Returns null when the host
     * activity is missing or does not implement ComponentProvider.
     */
    private OrderView getCheckoutViewModel() {
        if (getActivity() instanceof ComponentProvider) {
            OrderView vm = ((ComponentProvider) getActivity()).provideProfile();
            return vm;
        } else {
            return null;
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public CheckoutFragment() {

    }

    public static CheckoutFragment newInstance(){
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_checkout);
        CheckoutFragment fragment = new CheckoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the loading view before binding, so the content view appears with the populated
     * widgets.
     */
    private void showOrderResult(OrderVo checkoutResult) {
        loadingHelper.hideLoading();
        loaderImage.setImageResource(R.drawable.checkout_success);
        bindOrder(checkoutResult);
    }


    private void showPaymentResult(OrderDetailsVo details) {
        loadingHelper.hideLoading();
        loaderImage.setImageResource(R.drawable.checkout_success);
        bindPayment(details);
    }

    /**
     * Results can arrive after the view is gone or the fragment is detached; binding is then
     * skipped entirely.
     */
    private void bindOrder(OrderVo checkoutResult) {

        Activity activity = getActivity();
        if (!hasView() || activity == null) {
            return;
        }

        // Title example: order number 1042 becomes "#1042".
        activity.setTitle("#" + checkoutResult.number);

        String formattedAmount = FormatUtils.formatPriceForStore(checkoutResult.amount, checkoutResult.store);
        priceText.setText(formattedAmount);

        // The custom time text is faded in only when the store supplies non-empty text; otherwise
        // the view is left as it was.
        if (!TextUtils.isEmpty(checkoutResult.store.orderSettings.timeCustomText)) {
            timeCustomText.setText(checkoutResult.store.orderSettings.timeCustomText);
            ViewAnimations.fadeInIfHidden(timeCustomText, null);
        }

        ViewAnimations.fadeInIfHidden(priceText, null);
        ViewAnimations.fadeInWithAnimation(payButton, null, R.anim.slide_from_bottom);
        ViewAnimations.fadeInIfHidden(titleText, null);

        // With an active expected time, the approximate block shows its date and a window built
        // from expectedTime and expectedIntervalInMinutes. Otherwise the whole block is removed
        // from the layout with GONE.
        if (checkoutResult.hasActiveExpectedTime()) {
            approximateLayout.setVisibility(View.VISIBLE);
            final String formattedDate = FormatUtils.formatDateOptionalUtc(checkoutResult.expectedTime,false);
            approximateDateText.setText(formattedDate);
            final String formattedTimeWindow = FormatUtils.formatTimeWindow(checkoutResult.expectedTime, checkoutResult.expectedIntervalInMinutes);
            approximateTimeText.setText(formattedTimeWindow);
        } else {
            approximateLayout.setVisibility(View.GONE);
        }

        // compareTo is used instead of equals so that scale does not matter. An amount of 0.00
        // compares equal to zero and gets the "order created" title, with the details text left
        // hidden. An amount of 12.50 shows the upper title and the on-site details.
        if (checkoutResult.amount.compareTo(BigDecimal.ZERO) <= 0) {
            titleText.setText(R.string.checkout_order_created_phrase);
        } else {
            ViewAnimations.fadeInIfHidden(detailsText, null);
            titleText.setText(R.string.checkout_upper_title);
            detailsText.setText(R.string.checkout_title_onsite);
        }

        // The listener is replaced on every bind, so only the latest result's handler is active.
        // Pressing the button tells the view model through onLoaded.
        payButton.setOnClickListener((v) -> {
            getCheckoutViewModel().onLoaded();
        });
    }

    /**
     * Same binding as bindOrder, but for an OrderDetailsVo and without the expected-time block, so
     * approximateLayout keeps whatever visibility it had.
     */
    private void bindPayment(OrderDetailsVo checkoutResult) {
        Activity activity = getActivity();
        if (!hasView() || activity == null) {
            return;
        }
        activity.setTitle("#" + checkoutResult.number);

        String formattedAmount = FormatUtils.formatPriceForStore(checkoutResult.amount, checkoutResult.store);
        priceText.setText(formattedAmount);

        if (!TextUtils.isEmpty(checkoutResult.store.orderSettings.timeCustomText)) {
            timeCustomText.setText(checkoutResult.store.orderSettings.timeCustomText);
            ViewAnimations.fadeInIfHidden(timeCustomText, null);
        }

        ViewAnimations.fadeInIfHidden(priceText, null);
        ViewAnimations.fadeInWithAnimation(payButton, null, R.anim.slide_from_bottom);
        ViewAnimations.fadeInIfHidden(titleText, null);

        if (checkoutResult.amount.compareTo(BigDecimal.ZERO) <= 0) {
            titleText.setText(R.string.checkout_order_created_phrase);
        } else {
            ViewAnimations.fadeInIfHidden(detailsText, null);
            titleText.setText(R.string.checkout_upper_title);
            detailsText.setText(R.string.checkout_title_onsite);
        }

        payButton.setOnClickListener((v) -> {
            getCheckoutViewModel().onLoaded();
        });
    }

    /**
     * The bind methods read these fields, so they depend on this method having run before any
     * result is delivered.
     */
    @Override
    protected void onViewReady(View v) {
        priceText = findView(R.id.order_checkoutPrice);
        titleText = findView(R.id.order_checkoutTitle);
        detailsText = findView(R.id.order_checkoutDetails);
        loaderImage = findView(R.id.order_checkoutLoader);
        payButton = findView(R.id.payButton);

        timeCustomText = findView(R.id.order_timeCustomText);

        approximateLayout = findView(R.id.approximate);
        approximateDateText = findView(R.id.approximate_date);
        approximateTimeText = findView(R.id.approximate_time);
    }

    /**
     * Public entry point for pushing an order in directly; it takes the same guarded path as an
     * OrderVo from the stream.
     */
    public void onOrderLoaded(OrderVo order) {
        handleOrder(order);
    }

    private void handleOrder(OrderVo result) {
        if (!hasView()) {
            return;
        }
        showOrderResult(result);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.checkout");
        // loadingHelper switches between the loading_ui and content_ui views with the given fade
        // animations. show() starts in the loading state, which lasts until a result arrives.
        loadingHelper = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();
        startTime = System.currentTimeMillis();
        loadingHelper.show();
        final OrderView viewModel = getCheckoutViewModel();
        // Emissions are dispatched by their runtime type. Stream errors and unsupported types both
        // end in viewModel.showError.
        feedbackSubscription = viewModel.getFeedback().subscribe(r-> {
            // Null emissions are ignored and leave the loading view up.
            if (r == null) {
                return;
            }
            Activity activity = getActivity();
            // The navigation icon is cleared on any non-null result, including one of an
            // unsupported type.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).clearNavigationIcon();
            }
            if (r instanceof OrderVo) {
                handleOrder((OrderVo) r);
            } else if (r instanceof OrderDetailsVo) {
                // The view is checked here because showPaymentResult, unlike handleOrder, hides
                // the loading view without a check of its own.
                if (hasView()) {
                    showPaymentResult((OrderDetailsVo) r);
                }
            } else {
                viewModel.showError(new InvalidClassException("not supported class"));
            }
        }, viewModel::showError);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before super.onDestroyView keeps the stream from touching the widgets of a
        // destroyed view. The field is cleared so that a repeated call does nothing.
        if (feedbackSubscription != null) {
            feedbackSubscription.unsubscribe();
            feedbackSubscription = null;
        }
        super.onDestroyView();
    }
}
