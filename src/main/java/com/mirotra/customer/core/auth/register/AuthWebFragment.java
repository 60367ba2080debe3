/*
 * Shows a web page inside the login flow. newInstance stores a PhoneEntry as JSON in the
 * arguments. onViewCreated reads it back, shows its country field as the loading label and loads
 * its number field as the URL after 300 ms. AuthWebViewClient follows page starts, overrides and
 * finishes to decide when the loading view gives way to the content. It turns load errors into a
 * single dialog that leaves the screen, and the OK button also goes back.
 */
package com.mirotra.customer.core.auth.register;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui.base2.BaseFragment;
import app.analytics.Analytics;
import app.common.util.LoadingController;

import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.auth.model.PhoneEntry;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class AuthWebFragment extends BaseFragment {

	private static final String TAG = "AuthWebFragment";
	TextView loadingLabel;
	private LoadingController loadingController;
	private PhoneEntry webParams;
	WebView webView;

	/**
	 * Uses getActivity, so it yields null while the fragment is detached, and the cast fails if
	 * the host is not a LoginView.
	 */
	private LoginView getAuthHost() {
		return (LoginView) getActivity();
	}


	public AuthWebFragment() {
	}

	/**
	 * The PhoneEntry travels as a JSON string in the arguments, so the fragment can rebuild it
	 * from them after recreation.
	 */
	public static Fragment newInstance(PhoneEntry webParams) {
		AuthWebFragment pinEntryFragment = new AuthWebFragment();
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.auth_f_web);
		args.putString("extra_auth_web_view_params", JsonUtils.getGson().toJson(webParams));
		pinEntryFragment.setArguments(args);
		return pinEntryFragment;
	}


	@Override
	protected void onViewReady(View contentView) {
		super.onViewReady(contentView);
		webView = (WebView) findView(R.id.webview);
		loadingLabel = (TextView) findView(R.id.loading_ui_label);

		// The OK button goes back through the activity, the same way the error dialog leaves.
		setOnClickListener(R.id.auth_web_ok_button, v -> getActivity().onBackPressed());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Analytics.logPageStart("mirotra.customer.auth.externalWeb");
		getAuthHost().showLoadingIndicator();
		getAuthHost().onErrorHandled();

		// enable WebView debugging for debuggable builds
		if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Missing arguments fall back to "{}", which Gson turns into an empty PhoneEntry rather
		// than null. Null comes only from an empty or literal null JSON string, and in that case
		// the screen closes at once.
		webParams = JsonUtils.getGson().fromJson(getArguments().getString("extra_auth_web_view_params", "{}"), PhoneEntry.class);
		if (webParams == null) {
			getActivity().onBackPressed();
			return;
		}
		loadingLabel.setText(webParams.country);

		dismissInput();

		// Content stays hidden behind the loading view until AuthWebViewClient reports a finished
		// page.
		loadingController = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setInAnimation(R.anim.fade_in)
				.setOutAnimation(R.anim.fade_out)
				.build();
		loadingController.showLoading();

		webView.setWebViewClient(new AuthWebViewClient());

		// Clearing the cache, including disk files, makes the page load from the network, and
		// clearing history leaves no earlier pages to go back to.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// The URL loads 300 ms later, and only if the view still exists, so leaving during the
		// delay skips the load.
		getView().postDelayed(() -> {
			if (getView() != null) {
				webView.loadUrl(webParams.number);
			}
		}, 300);

	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * Tracks one visible page load. pageLoaded turns false on each start or override. redirected
	 * marks an override that arrived before the previous page finished, so that page's finish is
	 * skipped once. errorShown keeps the content hidden for good after any error.
	 */
	private class AuthWebViewClient extends WebViewClient {

		boolean pageLoaded = true;
		boolean redirected = false;
		private boolean errorShown;

		/**
		 * Sets errorShown, which keeps the content hidden from then on and the dialog single.
		 * Confirming or cancelling the dialog goes back.
		 */
		private void showNetworkError() {
			if (errorShown) {
				return;
			}
			errorShown = true;
			if (getActivity() != null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

				// Both OK and cancel go back only while the fragment is attached, since the dialog
				// can outlive that attachment.
				dialog.setPositiveButton(getString(R.string.ok_button_text), (dialog1, which) -> {
					dialog1.dismiss();
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				});
				dialog.setMessage(R.string.please_check_network_connection);

				dialog.setOnCancelListener(dialogInterface -> {
					dialogInterface.dismiss();
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				});

				dialog.create().show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A normal load runs start (pageLoaded false), then finish (true), and shows the
			// content. If an override comes before the finish, redirected is set, so the cancelled
			// page's finish is skipped and resets redirected. The final page's finish then shows
			// the content.
			if (!redirected) {
				pageLoaded = true;
			}
			if (!errorShown && pageLoaded && !redirected) {
				if (hasView()) {
					// The 100 ms delay is rechecked against getView, so showContent does not run
					// after the view is gone.
					getView().postDelayed(() -> {
						if (getView() != null) {
							loadingController.showContent();
						}
					}, 100);
				}
			} else {
				redirected = false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoaded = false;
		}

		/**
		 * Both error callbacks lead to the same dialog, and errorShown stops a second one when
		 * both fire. The request-based one fires for any resource, not only the main page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showNetworkError();
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			showNetworkError();
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// An HTTP error status for the main page ends in the network error dialog.
			if (request.isForMainFrame()) {
				showNetworkError();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// a navigation before the current page has finished counts as a redirect
			if (!pageLoaded) {
				redirected = true;
			}
			pageLoaded = false;
			// Loading the URL in this same WebView and returning true keeps every navigation
			// inside the fragment instead of leaving it to the default handling.
			webView.loadUrl(url);
			return true;
		}

	}

}
