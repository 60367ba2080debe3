/*
 * Lets the user type a party size and passes it to the host activity's provideProfile result
 * through onOrderCreated when Done is tapped. The field is prefilled with the given size, or 1
 * when none was passed.
 */
package app.order.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.ui.base2.BaseFragment;
import app.common.util.AppLogger;
import app.analytics.Analytics;
import app.order.component.ComponentProvider;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class PartySizeFragment extends BaseFragment {

	private static final String TAG = "EditPartySizeFragment";

	EditText partySizeInput;

	/**
	 * Create the party size editor.
	 *
	 * @param count the current party size, may be null.
	 */
	public static PartySizeFragment newInstance(Integer count) {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f_party_size);
		if (count != null) {
			args.putInt("party_size", count);
		}
		PartySizeFragment fragment = new PartySizeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Strips every non-digit before parsing, so "4 guests" gives 4. Empty input gives 0. A number
	 * too large for int fails to parse, is logged, becomes -1 and is then clamped to 0.
	 */
	private void submit() {
		String sText = partySizeInput.getText().toString().replaceAll("(\\D)", "");
		int count = 0;
		if (!TextUtils.isEmpty(sText)) {
			try {
				count = Integer.parseInt(sText);
			} catch (NumberFormatException e) {
				AppLogger.error(e.toString());
				count = -1;
			}
			if (count < 0) {
				count = 0;
			}
		}
		((ComponentProvider) getActivity()).provideProfile().onOrderCreated(count);
	}

	@Override
	protected void onViewReady(View v) {
		partySizeInput = (EditText)findView(R.id.order_partySize);
		setOnClickListener(R.id.order_done, view -> submit());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Analytics.logPageStart("mirotra.customer.common.partySize");

		Bundle args = getArguments();
		if (args != null) {
			// The default of 1 applies when newInstance received a null count.
			String sCount = String.valueOf(args.getInt("party_size", 1));
			partySizeInput.setText(sCount);
			partySizeInput.setSelectAllOnFocus(true);
			// Puts the cursor after the prefilled digits.
			partySizeInput.setSelection(sCount.length());
			focusAndShowKeyboard(partySizeInput);
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
