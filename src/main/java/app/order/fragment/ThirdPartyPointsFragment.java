/*
 * Collects an optional third-party loyalty card note and sends it, followed by any existing notes,
 * to the host activity's provideProfile result through onFeedbackSubmitted. The user either says
 * they have no card, or enters a card number and picks keep or spend points. With no card the card
 * section is hidden and Done is enabled; otherwise Done waits for both a number and a choice.
 * updateDoneButton reruns on each radio click, each card-number edit and on resume, and the card
 * watcher is attached only between onResume and onPause.
 */
package app.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.base2.BaseFragment;
import app.analytics.Analytics;
import app.order.component.ComponentProvider;
import order.presenter.OrderView;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class ThirdPartyPointsFragment extends BaseFragment {

	private static final String TAG = "EditThirdPartyPointsFragment";

	private ViewGroup cardDetailsContainer;
	private RadioButton noCardOption;
	private RadioButton haveCardOption;
	private EditText cardNumberInput;
	private RadioButton keepPointsOption;
	private RadioButton spendPointsOption;
	/**
	 * The label text of the chosen keep or spend radio, null until one is clicked. It goes into
	 * the submitted note as it appears.
	 */
	private String selectedOptionText;
	/**
	 * Existing notes from the arguments, appended after the new line.
	 */
	private String notes;
	private TextWatcher cardWatcher;
	private AppCompatButton doneButton;

	private OrderView getOrderService() {
		return ((ComponentProvider) getActivity()).provideProfile();
	}

	public static ThirdPartyPointsFragment newInstance(String notes) {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.order_f_edit_third_party_points);
		args.putString("notes", notes);
		ThirdPartyPointsFragment fragment = new ThirdPartyPointsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds one line ending in a newline: the prefix label, then either the no-card label or the
	 * card number followed by the chosen option, for example "<prefix>: 1234 <option>\n". Any
	 * existing notes follow it.
	 */
	private void submitPointsNote() {
		Context ctx = getContext();
		if (ctx == null)return;
		if (!hasView())return;
		dismissInput();

		String submission;
		if (noCardOption.isChecked()) {
			submission = String.format("%s: %s\n", ctx.getString(R.string.thirdPartyPoints_label_prefix),
					ctx.getString(R.string.thirdPartyPoints_label_haveCardNo));
		} else {
			String cardNumber = cardNumberInput.getText().toString();
			// Repeats the button's enable rule, so a submit without a number and an option does
			// nothing.
			if (selectedOptionText == null || TextUtils.isEmpty(cardNumber)) {
				// Not ready yet
				return;
			}
			submission = String.format("%s: %s %s\n", ctx.getString(R.string.thirdPartyPoints_label_prefix), cardNumber, selectedOptionText);
		}

		if (!TextUtils.isEmpty(notes)) {
			submission += notes;
		}

		getOrderService().onFeedbackSubmitted(submission, null);
	}

	/**
	 * Also hides the card section for the no-card choice and shows it otherwise.
	 */
	private void updateDoneButton() {
		if (!hasView())return;
		if (noCardOption.isChecked()) {
			cardDetailsContainer.setVisibility(View.GONE);
			doneButton.setEnabled(true);
		} else {
			cardDetailsContainer.setVisibility(View.VISIBLE);
			boolean enabled = !TextUtils.isEmpty(cardNumberInput.getText().toString());
			enabled = enabled && !TextUtils.isEmpty(selectedOptionText);
			doneButton.setEnabled(enabled);
		}
	}

	@Override
	protected void onViewReady(View v) {
		cardDetailsContainer = (ViewGroup) v.findViewById(R.id.card_details_container);
		noCardOption = (RadioButton) v.findViewById(R.id.no_card);
		haveCardOption = (RadioButton) v.findViewById(R.id.have_card);
		cardNumberInput = (EditText) v.findViewById(R.id.card_number);
		keepPointsOption = (RadioButton) v.findViewById(R.id.keep_points);
		spendPointsOption = (RadioButton) v.findViewById(R.id.spend_points);
		doneButton = (AppCompatButton) v.findViewById(R.id.edit_done);
	}

	@Override
	public void onPause() {
		super.onPause();
		cardNumberInput.removeTextChangedListener(cardWatcher);
	}

	@Override
	public void onResume() {
		super.onResume();
		cardNumberInput.addTextChangedListener(cardWatcher);
		updateDoneButton();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Analytics.logPageStart("mirotra.customer.order.thirdPartyPoints");

		Bundle args = getArguments();
		getActivity().setTitle(R.string.thirdPartyPoints_title);

		cardWatcher = new CardNumberWatcher();
		// No card is the default, so Done starts enabled.
		noCardOption.setChecked(true);
		if (args != null) {
			notes = args.getString("notes");
		}
		noCardOption.setOnClickListener(v -> updateDoneButton());
		haveCardOption.setOnClickListener(v -> updateDoneButton());
		keepPointsOption.setOnClickListener(v -> {
			selectedOptionText = keepPointsOption.getText().toString();
			updateDoneButton();
		});
		spendPointsOption.setOnClickListener(v -> {
			selectedOptionText = spendPointsOption.getText().toString();
			updateDoneButton();
		});
		doneButton.setOnClickListener(v -> submitPointsNote());
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * Rechecks the Done button after every card-number edit.
	 */
	private class CardNumberWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateDoneButton();
		}
	}
}
