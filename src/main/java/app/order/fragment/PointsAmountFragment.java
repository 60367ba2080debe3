/*
 * Lets the user choose how many loyalty points to apply. The amount is capped both by the maximum
 * passed in and by the tenant balance fetched on each resume. onResume stores the balance as
 * earnedPoints and its capped value as appliedPoints. refreshPointsDisplay then makes that cap the
 * watcher's limit, fills the hint and the input, and shows the content. PointsAmountWatcher
 * rewrites the input when a typed number passes the limit. Done sends the digits to the host
 * activity's provideProfile result through updateOrderNumber.
 */
package app.order.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.base2.BaseFragment;
import app.common.util.AppLogger;
import app.common.util.LoadingController;
import app.analytics.Analytics;
import app.order.component.ComponentProvider;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action1;

public class PointsAmountFragment extends BaseFragment {

	private static final String TAG = "EditPointsAmountFragment";

	private EditText pointsInput;
	private TextView errorLabel;
	private TextView hintLabel;
	private LoadingController loader;

	private int maxPoints;
	private String tenantId;

	/**
	 * earnedPoints is the fetched balance, and appliedPoints is min(balance, maxPoints). For
	 * example, a balance of 250 with a max of 100 gives 250 and 100. appliedPoints also becomes
	 * the input limit.
	 */
	private int earnedPoints, appliedPoints;

	/** Keeps the typed amount within the allowed range */
	private PointsAmountWatcher watcher;

	/**
	 * Create the points amount editor.
	 *
	 * @param maxPointsAmount the maximum amount that can be submitted.
	 * @param tenantId current tenant Id
	 */
	public static PointsAmountFragment newInstance(Integer maxPointsAmount, String tenantId) {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f_points);
		args.putInt("max_points_use", maxPointsAmount);
		args.putString("tenant_id", tenantId);
		PointsAmountFragment fragment = new PointsAmountFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Non-digits are stripped before parsing, and empty input submits 0.
	 */
	private void submitPoints() {
		String pointsToUse = pointsInput.getText().toString().replaceAll("(\\D)", "");
		int points = TextUtils.isEmpty(pointsToUse) ? 0 : Integer.parseInt(pointsToUse);
		((ComponentProvider) getActivity()).provideProfile().updateOrderNumber(points);
	}

	/**
	 * The watcher calls this with a clamped value. Detaching the watcher first keeps the new text
	 * from firing it again, and it is reattached afterwards.
	 */
	private void updateInputText(Integer points) {
		if (watcher != null) pointsInput.removeTextChangedListener(watcher);
		String text = String.valueOf(points);
		pointsInput.setText(text);
		pointsInput.addTextChangedListener(watcher);
	}

	@Override
	protected void onViewReady(View v) {
		errorLabel = (TextView)findView(R.id.error_label);
		hintLabel = (TextView)findView(R.id.hint_sublabel);
		pointsInput = (EditText)findView(R.id.order_pointsToUse);
		setOnClickListener(R.id.order_pointsDone, view -> submitPoints());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Analytics.logPageStart("mirotra.customer.points");

		Bundle args = getArguments();
		if (args != null) {
			// A missing key reads as 0.
			maxPoints = args.getInt("max_points_use");
			tenantId = args.getString("tenant_id");
		} else {
			maxPoints = 0;
			tenantId = null;
		}

		earnedPoints = appliedPoints = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// loader is built in onViewCreated, which runs before onResume.
		loader.showLoading();
		// A null balance counts as 0. On error the display still refreshes with the values held so
		// far, which are 0 on the first load.
		Application.getComponent().getProfileApi().getPoints(tenantId)
				.map(wrapper -> wrapper.result.value == null ? 0 : wrapper.result.value)
				.doOnSuccess(points -> earnedPoints = points)
				.map(i -> Math.min(i, maxPoints))
				.doOnSuccess(points -> appliedPoints = points)
				.subscribe(value -> {
					refreshPointsDisplay();
				}, e -> {
					AppLogger.logException(e);
					refreshPointsDisplay();
					if (hasView())setDialog(ApiHelper.showErrorDialogForFragment(e, PointsAmountFragment.this));
				});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().setTitle(R.string.use_points);
		loader = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setErrorView(view.findViewById(R.id.error_ui))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();
		loader.showLoading();

		watcher = new PointsAmountWatcher(maxPoints, this::updateInputText);
		pointsInput.addTextChangedListener(watcher);
		pointsInput.setSelectAllOnFocus(true);
	}

	private void refreshPointsDisplay() {
		// Guards against the request finishing after the view is destroyed.
		if (!hasView())return;

		// From now on, input above appliedPoints is clamped to it.
		watcher.maxValue = appliedPoints;
		Resources rs = getResources();
		String unit = rs.getQuantityString(R.plurals.point_with_digit, appliedPoints, appliedPoints);
		hintLabel.setText(getString(R.string.points_hint, unit, String.valueOf(earnedPoints)));
		String points = String.valueOf(appliedPoints);
		// This fires the watcher too, but the value equals its limit, so nothing is rewritten.
		pointsInput.setText(points);
		loader.showContent();
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * Clamps the typed number into 0..maxValue through limitCallback. maxValue is public so
	 * refreshPointsDisplay can lower it once the balance is known.
	 */
	static class PointsAmountWatcher implements TextWatcher {

		public int maxValue;
		private final Action1<Integer> limitCallback;

		public PointsAmountWatcher(int maxValue, Action1<Integer> callback) {
			this.maxValue = maxValue;
			this.limitCallback = callback;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				int limit = maxValue;
				int points = Integer.parseInt(s.toString());
				if (points < 0) {
					limitCallback.call(0);
				} else if (points > limit) {
					limitCallback.call(limit);
				}
			} catch (NumberFormatException e) {
				AppLogger.warn(TAG, e.toString());
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// do nothing
		}
	}
}
