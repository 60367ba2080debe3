/*
 * Runs a web-form payment for the current order inside a WebView. On view creation it loads the
 * order from the shared PaymentDetailsViewModel, records the order id, store id, processor and
 * hash, registers for status updates, asks the processor for a form and shows it. The WebView
 * client checks each page start for the expected return URL. When that URL shows up, the fragment
 * saves any extracted instrument, finishes the form and asks the hosting presenter to refresh. A
 * PAID update for the same order also refreshes, and errors go to the presenter's showError.
 */
package app.payment.ui;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.common.util.AppLogger;
import app.common.util.LoadingController;
import app.common.utils.ApiLocator;
import notification.NotificationRegistry;
import order.dto.OrderStatusUpdate;
import app.payment.component.PaymentHost;
import app.payment.model.PaymentDetailsViewModel;
import app.payment.model.PaymentRedirect;
import app.payment.presenter.PaymentPresenter;
import app.payment.processor.BasePaymentProcessor;
import app.ui.base2.BaseFragment;
import app.payment.model.PaymentInstrument;

import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.payment.errors.WebFormPaymentException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;

public class OnlinePaymentFragment extends BaseFragment implements NotificationRegistry.UpdateListener {
    private static final String TAG = "OnlinePaymentFragment";

    /**
     * Bundle key under which SslCertificate.saveState stores the encoded certificate bytes that
     * onReceivedSslError reads.
     */
    public static final String X509_CERTIFICATE_TYPE = "x509-certificate";

    private PaymentDetailsViewModel viewModel;
    private BasePaymentProcessor paymentProcessor;
    private String orderNumber;
    private String storeName;

    LoadingController stateView;
    TextView errorLabel;
    WebView webView;

    /**
     * Text expected inside the URL that ends the form. While it is null or empty no return is
     * awaited, and handleRedirect ignores every page.
     */
    private String expectedReturnUrl;
    /**
     * While true, handleRedirect lets the next page start pass unchecked. showWebForm sets it from
     * the response's completed flag.
     */
    private boolean postDataRequired = true;

    private String sessionId;


    public static OnlinePaymentFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.payment_f);

        OnlinePaymentFragment fragment = new OnlinePaymentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onUpdate(OrderStatusUpdate update) {
        if (getActivity() != null) {
            if (orderNumber.equalsIgnoreCase(update.orderId)) {
                if (update.payStatus == OrderDto.PaymentStatus.PAID) {
                    expectedReturnUrl = null;
                    viewModel.setWebPaymentInProgress(false);

                    getCallbacks2().refresh();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        expectedReturnUrl = null;
        // The WebView is destroyed along with the fragment. Clearing expectedReturnUrl first means
        // a late page start no longer matches a return URL.
        webView.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorLabel = view.findViewById(R.id.error_label);
        webView = view.findViewById(R.id.payment_webview);

        stateView = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(webView)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        stateView.showLoading();

        getActivity().setTitle(R.string.payment);

        viewModel = new ViewModelProvider(requireActivity())
                .get(PaymentDetailsViewModel.class);

        // Loads the order and stores its identifiers for registration and later redirect handling.
        // It then chains into the processor's startPaymentForm with the tips and instrument chosen
        // earlier in the view model. A failure at either step is logged and reported through
        // finishWithError.
        viewModel.loadOrder(true, false)
                .doOnSuccess(order -> { orderNumber = order.orderId;
                    storeName = order.store.storeId;
                    paymentProcessor = order.store.getPaymentProcessor();

                    sessionId = order.store.paymentProcessorHash;

                    // Registers under orderNumber once it holds the loaded order's id.
                    NotificationRegistry.getInstance().putKeyedListener(orderNumber, this);
                })
                .flatMap(order -> {
                    BigDecimal tips = viewModel.getTips().getValue();
                    PaymentInstrument instrument = viewModel.getInstrument().getValue();
                    return order.store.getPaymentProcessor().startPaymentForm(orderNumber, storeName, tips, instrument);
                })
                .subscribe(this::showWebForm, e -> {
                    AppLogger.logException(e);
                    finishWithError(ApiHelper.toErrorMessageForFragment(e, this).message);
                });
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Clears the in-progress flag and the awaited return URL before reporting, so no later
     * redirect can complete the payment. The presenter is called only while an activity is
     * attached.
     */
    private void finishWithError(String error) {
        viewModel.setWebPaymentInProgress(false);

        expectedReturnUrl = null;

        if (getActivity() != null) {
            getCallbacks2().showError(error);
        }
    }

    private void showWebForm(PaymentRedirect formResponse) {
        viewModel.setWebPaymentInProgress(true);

        if (paymentProcessor.getFlowType() != BasePaymentProcessor.PaymentFlow.WEB_FORM) {
            AppLogger.logException(new NotSupportedException("Showed payment webform for processor that not supported such payment"));
        }

        expectedReturnUrl = formResponse.orderReference;
        postDataRequired = formResponse.completed;

        WebSettings settings = webView.getSettings();

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new PaymentWebViewClient());

        // The form opens in one of three ways: a plain GET when there is no payload, a POST of the
        // payload bytes when the response is completed, and otherwise the payload rendered as HTML
        // with the form URL as its base.
        if (TextUtils.isEmpty(formResponse.requestPayload)) {
            webView.loadUrl(formResponse.formUrl);

        } else {
            if (formResponse.completed && formResponse.requestPayload != null) {
                webView.postUrl(formResponse.formUrl, formResponse.requestPayload.getBytes());

            } else {
                webView.loadDataWithBaseURL(formResponse.formUrl, formResponse.requestPayload, null, null, null);
            }
        }
    }

    /**
     * Returns true only when it has taken over the flow. Example: with postDataRequired set, the
     * first page start is skipped and the flag is cleared. The next start whose URL contains
     * expectedReturnUrl clears that URL so the match fires once, shows loading, and finishes the
     * form with the instrument parsed from the URL and the last captured HTML, which may still be
     * null.
     */
    private boolean handleRedirect(String url, String html) {
        if (postDataRequired) {
            postDataRequired = false;
            return false;
        }

        if (!TextUtils.isEmpty(expectedReturnUrl) && url.contains(expectedReturnUrl)) {
            expectedReturnUrl = null;

            stateView.hideError();
            stateView.showLoading();

            PaymentInstrument instrument = paymentProcessor.extractInstrument(url, html);

            // The save runs on its own and a failure is only logged. The payment is finished
            // whether or not an instrument was found.
            if (instrument != null) {
                paymentProcessor.saveInstrument(instrument, sessionId)
                        .subscribe(i -> AppLogger.debug("saved"), AppLogger::logException);
            }

            paymentProcessor.finishPaymentForm(orderNumber, storeName, instrument)
                    .subscribe(o -> {
                        viewModel.setWebPaymentInProgress(false);
                        if (getActivity() != null) {
                            getCallbacks2().refresh();
                        }
                    }, e -> finishWithError(ApiHelper.toErrorMessageForFragment(e, this).message));

            return true;
        }

        return false;
    }

    private PaymentPresenter getCallbacks2() {
        return ((PaymentHost) getActivity()).getPresenter();
    }

    class PaymentWebViewClient extends WebViewClient {

        private boolean finished;
        /**
         * HTML of the last finished page, captured in onPageFinished. It is read at the next page
         * start, so it describes the page being left.
         */
        private String pageHtml;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLogger.debug(TAG, "onPageFinished " + url);
            if(handleRedirect(url, pageHtml)) {
                finished = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppLogger.debug(TAG, "onPageFinished " + url);
            // After a redirect has been handled, the form is not shown again and page HTML is no
            // longer captured.
            if(!finished) {
                // evaluateJavascript returns the result as a JSON-encoded string, so pageHtml
                // holds the markup quoted and escaped.
                view.evaluateJavascript("document.documentElement.outerHTML.toString()", s -> pageHtml = s);
                stateView.showContent();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            finishWithError(OnlinePaymentFragment.this.getString(R.string.network_issues));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Proceeds only when ApiLocator accepts the certificate's stored bytes. Otherwise the
            // load is cancelled and the payment ends with the certificate error message.
            if(ApiLocator.isCertificateTrusted(SslCertificate.saveState(error.getCertificate()).getByteArray(X509_CERTIFICATE_TYPE))) {
                handler.proceed();
            } else {
                handler.cancel();
                finishWithError(OnlinePaymentFragment.this.getString(R.string.ssl_certificate_error));
            }
        }

        @Override
        public void onReceivedError (WebView view,
                                     WebResourceRequest request,
                                     WebResourceError error) {
            AppLogger.debug(TAG, "onReceivedError " +  request.getUrl().toString());

            // Errors from Play Store URLs are skipped without ending the payment.
            if(request.getUrl()!= null && request.getUrl().toString().contains("play.google.com")) {
                return; //ignore playstore
            }

            // Errors for subresources are logged and the form stays open.
            if (!request.isForMainFrame()) {
                AppLogger.error(TAG, error != null && error.getDescription() != null ?
                        error.getDescription().toString() : "Unknown web error");
                return;
            }

            // These three main-frame errors are only logged and the form stays on screen. Any
            // other main-frame error, including one without a description, is logged as an
            // exception and ends the payment with the network message.
            if (error != null && error.getDescription() != null &&
                    (error.getDescription().toString().contains("ERR_BLOCKED_BY_CLIENT") ||
                     error.getDescription().toString().contains("ERR_CONNECTION_REFUSED") ||
                     error.getDescription().toString().contains("ERR_ADDRESS_UNREACHABLE")  )
                    ) {
                AppLogger.error(TAG, error.getDescription().toString());
            } else {

                String message = error != null && error.getDescription() != null ?
                        error.getDescription().toString() :
                        "Unknown web error";

                AppLogger.logException(new WebFormPaymentException(message));

                finishWithError(OnlinePaymentFragment.this.getString(R.string.network_issues));

            }
        }
    }
}
