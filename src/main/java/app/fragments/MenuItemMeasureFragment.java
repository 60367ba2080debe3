/*
 * Lets the user type a measured quantity for one menu item and hands it to the host store-menu
 * presenter. newInstance packs the item and currency as JSON plus the starting amount as a plain
 * string. onViewCreated unpacks them, titles the screen with the item's unit, pre-fills the input
 * and wires a text watcher and the keyboard Done action. Every edit reruns updateDoneButton, which
 * enables Done only for a positive amount and labels it with the running price. Submitting hides
 * the keyboard and calls addOrUpdateItem with the item, the amount and the amount formatted with
 * its unit.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.analytics.Analytics;
import app.common.util.FormatUtils;
import app.model.Currency2;
import app.store.menu.StoreMenuComponent;
import app.store.menu.presenter.StoreMenuPresenter;
import app.menu.model.MenuItem2;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;

public class MenuItemMeasureFragment extends BaseFragment {
	private static final String TAG = "MenuItemMeasureFragment";

	/**
	 * Precondition: the fragment is attached to an activity that implements StoreMenuComponent;
	 * otherwise the cast fails.
	 */
	private StoreMenuPresenter getHostScreen() {
		return (((StoreMenuComponent) getActivity()).getMenuPresenter());
	}

	TextView title;
    EditText amountInput;
    Button doneButton;

	private MenuItem2 menuItem;
	private Currency2 currency;

	public static MenuItemMeasureFragment newInstance(MenuItem2 menuItem, BigDecimal amount, Currency2 currency) {
		Bundle bundle = new Bundle();

		bundle.putInt("layoutIdArg", R.layout.store_f_menu_measure);
		bundle.putString("menuItem", JsonUtils.getGson().toJson(menuItem));
        bundle.putString("currency", JsonUtils.getGson().toJson(currency));

        // A null amount is stored as "0", so the argument is always present; "0" then starts the
        // screen with Done disabled because it is not above zero.
        bundle.putString("measure_amount", amount != null ? amount.toPlainString() : BigDecimal.ZERO.toPlainString());

		MenuItemMeasureFragment fragment = new MenuItemMeasureFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	private void submitMeasure() {
		Intent result = new Intent();

		String text = amountInput.getText().toString();
		result.putExtra("extra_weight", text);

		dismissInput();
		// Parses the same text twice, once for the amount and once for its unit label; the Done
		// button and the Done key only lead here after the text has passed the positive-number
		// check.
		getHostScreen().addOrUpdateItem(menuItem, new BigDecimal(text), FormatUtils.formatAmountWithUnit(getContext(), new BigDecimal(text), menuItem.uom));
	}

    private void updateDoneButton(String amountStr) {
        // A lone "." is rejected up front because BigDecimal cannot parse it, while "0." or ".5"
        // pass through to the numeric check.
        boolean isValid = !TextUtils.isEmpty(amountStr) && !amountStr.equals(".");
        if (isValid) {
            BigDecimal amount = new BigDecimal(amountStr);
            // Zero still shows a price label but keeps Done disabled; for example "2.5" with a
            // promo price of 4.00 enables Done and shows 10.000 formatted in the currency.
            doneButton.setEnabled(amount.compareTo(BigDecimal.ZERO) > 0);
            doneButton.setText(getString(R.string.measurement_done_label, FormatUtils.formatPriceWithCurrency(amount.multiply(menuItem.priceWithPromo), currency, true)));
        } else {
            doneButton.setEnabled(false);
            doneButton.setText(R.string.measurement_invalid_label);
        }
    }

    @Override
    protected void onViewReady(View view) {
        title = (TextView) findView(R.id.measureTitle);
        amountInput = (EditText) findView(R.id.measureAmount);
        doneButton = (Button) findView(R.id.measureDone);
        setOnClickListener(R.id.measureDone, v -> submitMeasure());
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissInput();
    }

    @Override
    public void onResume() {
        super.onResume();

        getHostScreen().selectCategory(8);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.menuItem.measure");

		getActivity().setTitle(R.string.measurement_product);

		Bundle args = getArguments();
		if (args != null) {
			// Unpack parameters.
			String menuItemJson = args.getString("menuItem");
            menuItem = JsonUtils.getGson().fromJson(menuItemJson, MenuItem2.class);
            String currencyStr = args.getString("currency");
            currency = JsonUtils.getGson().fromJson(currencyStr, Currency2.class);
			final String amountStr = args.getString("measure_amount");

            // Sets the button from the argument before the watcher exists, so the first label
            // reflects the passed amount.
            updateDoneButton(amountStr);

			// Repeats the Done-button validation for the keyboard action; returning true only
			// after submitting consumes the key, and false leaves invalid input to the default
			// handling.
			amountInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String stringValue = amountInput.getText().toString();
                    if (!TextUtils.isEmpty(stringValue) && !stringValue.equals("."))
                        if (new BigDecimal(stringValue).compareTo(BigDecimal.ZERO) > 0) {
                            submitMeasure();
                            return true;
                        }
                }
                return false;
            });
			// The text is filled in before the watcher is added further down, so this pre-fill
			// does not trigger a second updateDoneButton.
			if (!TextUtils.isEmpty(amountStr)) {
				amountInput.setSelectAllOnFocus(true);
				amountInput.setText(amountStr);
				// Select-all-on-focus lets the first keystroke replace the pre-filled amount,
				// while the caret otherwise sits at its end.
				amountInput.setSelection(amountStr.length());
				focusAndShowKeyboard(amountInput);
			}

			// Without a unit of measure both title parts fall back to a single space.
			String uom = menuItem.uom != null ? getString(menuItem.uom.measurmentRes) : " ";
			String unit = menuItem.uom != null ? getString(menuItem.uom.abbreviationRes) : " ";
			title.setText(getString(R.string.measurement_title_holder, uom, unit));

			amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString();
                    updateDoneButton(value);
                }
            });
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
