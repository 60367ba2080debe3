/*
 * Lets the user type a promo code and hands it to the host activity when the submit button is
 * pressed. The host is reached through ComponentProvider.provideProfile(), typed here as the
 * nested PromoCodeListener. If the activity does not implement ComponentProvider, submitting does
 * nothing. newInstance passes the layout to use in the fragment arguments.
 */
package app.order.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.order.component.ComponentProvider;
import app.ui.base2.BaseFragment;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class AddPromoCodeFragment extends BaseFragment{

    private static final String TAG = "AddPromoCodeFragment";

    private EditText promoCodeField;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public AddPromoCodeFragment() {
    }

    /**
     * Returns null when the fragment is detached (getActivity() is null) or the host does not
     * implement ComponentProvider, so callers must check the result.
     */
    private PromoCodeListener getListener() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof ComponentProvider) {
            PromoCodeListener listener = ((ComponentProvider) activity).provideProfile();
            return listener;
        } else {
            return null;
        }
    }

    public static AddPromoCodeFragment newInstance(){
        final Bundle args = new Bundle();
        // The layout resource travels in the arguments under "layoutIdArg" instead of being fixed
        // in the fragment.
        args.putInt("layoutIdArg", R.layout.order_f_add_promo_code);
        AddPromoCodeFragment fragment = new AddPromoCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.addPromoCode");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field because the click handler reads its text later, at submit time.
        promoCodeField = (EditText) view.findViewById(R.id.promoCode_value);
        Button submitButton = (Button) view.findViewById(R.id.promoCode_done);
        submitButton.setOnClickListener((v) -> {
            submitPromoCode();
        });
    }

    private void submitPromoCode() {
        PromoCodeListener profile = getListener();
        if (profile != null) {
            // The keyboard is dismissed before the code is passed on. The code is sent exactly as
            // typed, without trimming, and may be an empty string.
            dismissInput();
            profile.applyPromoCode(promoCodeField.getText().toString());
        }
    }

    /**
     * Callback that the result of the host's provideProfile() must satisfy; it receives the raw
     * entered text.
     */
    public interface PromoCodeListener {
        void applyPromoCode(String promo);
    }
}
