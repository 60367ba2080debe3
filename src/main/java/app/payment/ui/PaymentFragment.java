/*
 * Shows the payment summary screen in one of three modes chosen by the factory methods: before
 * payment, after success, or after failure with a message. onViewReady looks up the views.
 * onViewCreated reads the mode from the arguments, fetches the activity-scoped
 * PaymentDetailsViewModel and calls observeViewModel, which binds each LiveData field to its view
 * and sets up the button and status line. The button either asks the hosting presenter to pick the
 * default instrument or opens the order history.
 */
package app.payment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.Analytics;
import app.common.util.AppLogger;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.common.util.LoadingController;
import app.model.NavDrawerItem;
import app.payment.component.PaymentHost;
import app.payment.model.PaymentDetailsViewModel;
import app.payment.presenter.PaymentPresenter;
import app.ui.base2.BaseFragment;
import app.common.util.ActivityLauncher;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class PaymentFragment extends BaseFragment {

    private static final String TAG = "PaymentFragment";

    TextView priceView;
    AppCompatButton payButton;
    LoadingController stateView;
    TextView errorLabel;

    TextView statusLabel;
    ImageView transIcon;
    TextView orderNumberView;
    TextView transTimeView;
    ImageView avatarView;
    TextView fromLabel;
    TextView maskedPanView;
    ImageView storeLogoView;
    TextView toLabel;
    TextView storeAddressView;
    TextView storeLogoPlaceholder;
    TextView expectingTimeView;
    LinearLayout expectingTimeLayout;

    private boolean isPrePayment;
    /**
     * Boxed, but unboxed in onPayClicked and observeViewModel. onViewCreated sets it from the
     * arguments, defaulting to false, before either of them runs.
     */
    private Boolean paymentSuccess;
    private String errorMessage;

    private PaymentDetailsViewModel viewModel;

    /**
     * Assumes the hosting activity implements PaymentHost; the cast fails otherwise.
     */
    private PaymentPresenter getCallbacks3() {
        return ((PaymentHost) getActivity()).getPresenter();
    }

    /**
     * Each factory sets the layout argument plus its mode flags. Flags left out default to false
     * when onViewCreated reads them.
     */
    public static Fragment newFailureInstance(String errorMessage) {
        Fragment fragment = new PaymentFragment();
        Bundle args = new Bundle();

        args.putInt("layoutIdArg", R.layout.order_f_payment);
        args.putBoolean("payment_success", false);
        args.putString("error_message", errorMessage);
        fragment.setArguments(args);

        return fragment;
    }

    public static Fragment newPrePaymentInstance() {
        Fragment fragment = new PaymentFragment();
        Bundle args = new Bundle();

        args.putInt("layoutIdArg", R.layout.order_f_payment);
        args.putBoolean("is_pre_payment", true);
        fragment.setArguments(args);

        return fragment;
    }

    public static Fragment newSuccessInstance() {
        Fragment fragment = new PaymentFragment();
        Bundle args = new Bundle();

        args.putInt("layoutIdArg", R.layout.order_f_payment);
        args.putBoolean("payment_success", true);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only the pre-payment mode with no result and no error asks the presenter to choose the
     * default instrument. Every other combination, including success and failure, opens the
     * history screen.
     */
    private void onPayClicked() {
        if (!paymentSuccess && TextUtils.isEmpty(errorMessage)) {
            if (isPrePayment) {
                getCallbacks3().selectDefaultInstrument();
            } else {
                ActivityLauncher.openMainWithProfile(getActivity(), NavDrawerItem.HISTORY);
            }
        } else {
            ActivityLauncher.openMainWithProfile(getActivity(), NavDrawerItem.HISTORY);
        }
    }

    private void observeViewModel() {
        //region profile
        viewModel.getFullName()
                .observe(getViewLifecycleOwner(), fullName -> fromLabel.setText(getString(R.string.payment_from_label, fullName)));

        viewModel.getAvatarId()
                .observe(getViewLifecycleOwner(), url -> {
                    if (url != null) {
                        // Loads the avatar cropped at size 48, with the user icon as both
                        // placeholder and fallback.
                        RequestCreator creator = ImageLoader.loadCropped(url, 48, true);

                        creator.placeholder(R.drawable.ic_user);
                        creator.error(R.drawable.ic_user);
                        creator.into(avatarView);
                    } else {
                        avatarView.setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_user, R.color.icon_color_secondary));
                    }
                });
        //endregion

        viewModel.payToLabel.observe(getViewLifecycleOwner(), label -> {
            toLabel.setText(label);
            // The store placeholder shows the first character of the label, or nothing when the
            // label is null or empty.
            storeLogoPlaceholder.setText(TextUtils.isEmpty(label) ? null : label.substring(0, 1));
        });

        viewModel.processorText.observe(getViewLifecycleOwner(), s -> storeAddressView.setText(s));
        viewModel.orderNumberText.observe(getViewLifecycleOwner(), t -> orderNumberView.setText(t));
        viewModel.paymentTitle.observe(getViewLifecycleOwner(), t -> priceView.setText(t));

        // The whole row is hidden when the address is null or empty.
        viewModel.deliveryAddress.observe(getViewLifecycleOwner(), address -> {
            if (TextUtils.isEmpty(address)) {
                expectingTimeLayout.setVisibility(View.GONE);
            } else {
                expectingTimeLayout.setVisibility(View.VISIBLE);
                expectingTimeView.setText(address);
            }

        });

        viewModel.totalText.observe(getViewLifecycleOwner(), title -> transTimeView.setText(title));

        //region store logo
        viewModel.avatarId
                .observe(getViewLifecycleOwner(), url -> {
                    if (url != null) {
                        RequestCreator creator = ImageLoader.loadCropped(url, 44, true);

                        creator.placeholder(R.color.transparent);
                        creator.error(R.color.transparent);

                        // The placeholder text view is handed to PlaceholderTarget together with
                        // the logo load. A null URL clears the logo image instead.
                        PlaceholderTarget target = new PlaceholderTarget(storeLogoPlaceholder);
                        creator.into(storeLogoView, target);
                    } else {
                        storeLogoView.setImageDrawable(null);
                    }
                });
        //endregion

        viewModel.fullName
                .observe(getViewLifecycleOwner(), t -> {
                            maskedPanView.setText(t);
                        }
                );

        // Pre-payment shows Pay; the two result modes show an OK button that leads to history.
        payButton.setText(isPrePayment ? R.string.pay : R.string.ok_button_text);
        payButton.setOnClickListener(v -> onPayClicked());

        // Content is shown before the mode check, so the error branch below can replace it.
        this.stateView.showContent();

        if (!isPrePayment) {
            // In a result mode, the status text comes from the success flag and the error message.
            // With neither set, the error view is shown instead.
            if (paymentSuccess || !TextUtils.isEmpty(errorMessage)) {
                statusLabel.setText(FormatUtils.getPaymentStatusText(paymentSuccess, errorMessage, getContext()));
            } else {
                stateView.showError();
                AppLogger.logException(new NotSupportedException("Payment Instrument not supported"));
                errorLabel.setText("Payment Instrument not supported");
            }
        } else {
            statusLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view that observeViewModel touches; all of them must be set before that
     * method runs.
     */
    @Override
    protected void onViewReady(View view) {
        priceView = (TextView) findView(R.id.previewPaymentPrice);
        payButton = (AppCompatButton) findView(R.id.payButton);
        errorLabel = (TextView) findView(R.id.error_label);

        statusLabel = (TextView) findView(R.id.payment_statusLabel);
        transIcon = (ImageView) findView(R.id.payment_transIcon);
        orderNumberView = (TextView) findView(R.id.payment_orderNumber);
        transTimeView = (TextView) findView(R.id.payment_transTime);
        avatarView = (ImageView) findView(R.id.payment_profileAva);
        fromLabel = (TextView) findView(R.id.payment_fromLabel);
        maskedPanView = (TextView) findView(R.id.payment_maskedPan);
        storeLogoView = (ImageView) findView(R.id.payment_storeLogo);
        toLabel = (TextView) findView(R.id.payment_toLabel);
        storeAddressView = (TextView) findView(R.id.payment_storeAddress);
        storeLogoPlaceholder = (TextView) findView(R.id.payment_storeLogoPlaceholder);
        expectingTimeView = (TextView) findView(R.id.order_details_label_expecting_time);
        expectingTimeLayout = (LinearLayout) findView(R.id.expecting_time);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs the screen view under a fixed name each time the view is created.
        Analytics.logScreen("mirotra.customer.payment.details");

        // Starts in the loading state; observeViewModel then switches to content or error.
        stateView = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        stateView.showLoading();

        getActivity().setTitle(R.string.payment);

        Bundle args = getArguments();
        // The mode has to be read before observeViewModel, because that method branches on these
        // fields.
        paymentSuccess = args.getBoolean("payment_success", false);
        isPrePayment = args.getBoolean("is_pre_payment", false);
        errorMessage = args.getString("error_message");

        // Scoped to the activity, so it is the same instance OnlinePaymentFragment gets when both
        // are hosted by the same activity.
        viewModel = new ViewModelProvider(requireActivity())
                .get(PaymentDetailsViewModel.class);

        observeViewModel();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
