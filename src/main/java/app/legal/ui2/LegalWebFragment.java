/*
 * Shows a web page in a WebView behind a loading screen and reveals it once loading settles, or
 * shows a network-error dialog instead. Parameters arrive as a Gson-serialized PhoneEntry: its
 * country field becomes the title and its number field the URL. The inner client tracks redirects
 * with two flags, so the content appears only after the last page of a redirect chain finishes.
 */
package app.legal.ui2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.common.util.LoadingController;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.auth.model.PhoneEntry;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class LegalWebFragment extends BaseFragment {
	private static final String TAG = "LegalWebFragment";

	WebView webView;
	TextView loadingLabel;

	private PhoneEntry webParams;
	private LoadingController loadingController;


	public static Fragment newInstance(PhoneEntry webParams) {
		Fragment fragment = new LegalWebFragment();
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.legal_f_web);
		// Serializing to JSON lets the parameters ride in the Bundle as a string; onViewCreated
		// parses them back.
		args.putString("extra_auth_web_view_params", JsonUtils.getGson().toJson(webParams));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onViewReady(View rootView) {
		super.onViewReady(rootView);
		webView = (WebView) findView(R.id.webview);
		loadingLabel = (TextView) findView(R.id.loading_ui_label);

		setOnClickListener(R.id.auth_web_ok_button, v -> getActivity().onBackPressed());
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Remote WebView debugging is enabled only when the app is built debuggable, which is
		// checked through the FLAG_DEBUGGABLE bit.
		if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// obtain parameters
		String json = getArguments().getString("extra_auth_web_view_params", "{}");
		// A missing argument falls back to {}, which gives a PhoneEntry with unset fields rather
		// than null. Null comes from newInstance(null), which stores the JSON literal null.
		webParams = JsonUtils.getGson().fromJson(json, PhoneEntry.class);
		if (webParams == null) {
			// onBackPressed does not stop this method, so it returns here before webParams is
			// dereferenced.
			getActivity().onBackPressed();
			return;
		}

		//noinspection ConstantConditions
		getActivity().setTitle(webParams.country);
		loadingLabel.setText(webParams.country);

		dismissInput();

		loadingController = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setInAnimation(R.anim.fade_in)
				.setOutAnimation(R.anim.fade_out)
				.build();

		loadingController.showLoading();

		// set up webview
		webView.setWebViewClient(new LegalWebViewClient());
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// initiate the load with a delay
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

	private class LegalWebViewClient extends WebViewClient {
		/**
		 * pageComplete is false from a page start or an intercepted navigation until a counted
		 * finish. redirectPending marks a navigation begun while a page was still loading, and the
		 * next finish after it must be ignored.
		 */
		boolean pageComplete = true;
		boolean redirectPending = false;
		private boolean errorShown;

		/**
		 * Example: if A redirects to B before finishing, shouldOverrideUrlLoading sets
		 * redirectPending. The next finish clears it and returns, and B's finish then sets
		 * pageComplete and reveals the content.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (!redirectPending) {
				pageComplete = true;
			}
			// Once an error dialog has been shown, the content is never revealed.
			if (errorShown || !pageComplete || redirectPending) {
				redirectPending = false;
				return;
			}

			// Content stays hidden unless hasView holds.
			if (!hasView()) {
				return;
			}
			// The content appears 100 ms after the finish, and the view is checked again first
			// because it may be gone by then.
			getView().postDelayed(() -> {
				if (getView() != null) {
					loadingController.showContent();
				}
			}, 100);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageComplete = false;
		}

		@TargetApi(android.os.Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
			// errorShown keeps the dialog to a single one if both error callbacks fire for one
			// failure.
			super.onReceivedError(view, req, rerr);
			showNetworkErrorDialog();
		}

		@TargetApi(android.os.Build.VERSION_CODES.M)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
		}

		/**
		 * Every navigation is loaded in this same WebView, and returning true stops the platform
		 * from handling it. A navigation started before the current page completes counts as a
		 * redirect.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!pageComplete) {
				redirectPending = true;
			}
			pageComplete = false;
			webView.loadUrl(url);
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showNetworkErrorDialog();
		}

		private void showNetworkErrorDialog() {
			if (errorShown) {
				return;
			}
			errorShown = true;
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setPositiveButton("Ok", (dialog, which) -> {
				getActivity().onBackPressed();
			});
			dialogBuilder.setMessage(R.string.please_check_network_connection);
			// setDialog replaces this dismiss listener with its own, so only the OK button leaves
			// the screen.
			dialogBuilder.setOnDismissListener(dialog -> getActivity().onBackPressed());
			Dialog dlg = dialogBuilder.create();
			setDialog(dlg);
			dlg.show();
		}
	}


}
