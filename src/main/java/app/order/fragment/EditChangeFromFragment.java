/*
 * Edits a decimal amount and passes it to the host's provideProfile().onAmountChanged. newInstance
 * stores an optional default as a plain string. onViewCreated puts that value in the field, adds a
 * decimal filter and opens the keyboard. The done button parses the text back into a BigDecimal.
 */
package app.order.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.analytics.Analytics;
import app.common.util.ToastUtils;
import app.order.component.ComponentProvider;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.misc.DecimalInputFilter;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditChangeFromFragment extends BaseFragment {

    private static final String TAG = "EditChangeFromFragment";

    EditText changeFromField;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public static EditChangeFromFragment newInstance(BigDecimal defaultValue){
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_change_from);
        if (defaultValue != null) {
            // toPlainString avoids exponent notation, so a value such as 1E+3 is stored, and later
            // shown, as "1000".
            args.putString("change_from", defaultValue.toPlainString());
        }
        EditChangeFromFragment fragment = new EditChangeFromFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty field yields null, which is passed on as is; otherwise the text is parsed with new
     * BigDecimal. The host activity must implement ComponentProvider or the cast fails.
     */
    private void submitChangeFrom() {
        String value = changeFromField.getText().toString();
        BigDecimal result = null;
        if (!TextUtils.isEmpty(value)) {
            result = new BigDecimal(value);
        }
        ((ComponentProvider) getActivity()).provideProfile().onAmountChanged(result);
        ToastUtils.showLongToastText(getContext(),"done");
    }

    @Override
    protected void onViewReady(View v) {
        changeFromField = (EditText) findView(R.id.order_changeFrom);
        setOnClickListener(R.id.order_done, (view) -> {
            submitChangeFrom();
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.changeFrom");
        Bundle arguments = getArguments();
        if (arguments != null) {
            String value = arguments.getString("change_from");
            if (!TextUtils.isEmpty(value)) {
                changeFromField.setText(value);
                // Puts the cursor after the default value.
                changeFromField.setSelection(value.length());
            }
            changeFromField.setSelectAllOnFocus(true);
            // The existing filters are copied and the decimal filter is appended, so any filters
            // the field already had keep working.
            List<InputFilter> filters = new ArrayList<>(Arrays.asList(changeFromField.getFilters()));
            filters .add(new DecimalInputFilter());
            changeFromField.setFilters(filters.toArray(new InputFilter[filters.size()]));
            focusAndShowKeyboard(changeFromField);
        }
    }
}
