/*
 * Lists the user's payment instruments in a RecyclerView behind a LoadingController that switches
 * between a loading view and the list. The instruments come from a Host, and a tap on a row
 * selects that instrument through the host. A long press asks the host to remove it. Loading
 * starts once the view is created and can be rerun through loadPayments.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.common.util.AppLogger;
import app.common.util.LoadingController;
import app.order.fragment.OrderHolderFragment;
import app.payment.adapter.PaymentTypeAdapter;
import app.payment.model.PaymentInstrument;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.payment.activities.PaymentActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

import rx.Single;

public class PaymentInstrumentFragment extends BaseFragment {
    public static final String TAG = "PaymentInstrumentFragment";

    public interface Host {
        void onInstrumentSelected(PaymentInstrument instrument);
        void onInstrumentRemove(PaymentInstrument instrument);
        Single<List<PaymentInstrument>> getPaymentInstruments();
    }

    private LoadingController loader;
    private RecyclerView instrumentList;
    private PaymentTypeAdapter adapter;

    // The host is the payment activity itself, or the profile provided by the parent order fragment
    private Host getInstrumentHost() {
        // Resolved on each call, not cached; outside a PaymentActivity the parent fragment must be
        // an OrderHolderFragment or the cast throws.
        return getActivity() instanceof PaymentActivity ?
                (PaymentActivity) getActivity() :
                ((OrderHolderFragment) getParentFragment()).provideProfile();
    }

    /**
     * The layout id travels in the arguments under the key layoutIdArg instead of being inflated
     * here.
     */
    public static PaymentInstrumentFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.payment_f_payment_instrument);
        PaymentInstrumentFragment fragment = new PaymentInstrumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewReady(View view) {
        // onViewCreated configures this reference, and loadPayments fills it, so it must be set
        // before either runs.
        instrumentList = (RecyclerView) findView(R.id.payment_instrumentList);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.paymentTypes");

        // The loader must exist before loadPayments, which shows the loading state first.
        loader = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.payment_instrumentList))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        getActivity().setTitle(R.string.payment_instrument);
        instrumentList.setLayoutManager(new LinearLayoutManager(getContext()));

        loadPayments();
    }

    /**
     * Public so the list can be refetched; each successful call builds a fresh adapter and
     * listeners from the new result. The host is looked up again whenever a row is tapped or
     * long-pressed.
     */
    public void loadPayments() {
        loader.showLoading();

        getInstrumentHost().getPaymentInstruments().subscribe(instruments -> {
            // The result may arrive after the view is gone, so the views are touched only while
            // hasView holds.
            if (hasView()) {
                adapter = new PaymentTypeAdapter(instruments, getContext());
                adapter.setClickListener(instrument -> {
                    getInstrumentHost().onInstrumentSelected(instrument);
                });
                adapter.setLongClickListener(instrument -> {
                    getInstrumentHost().onInstrumentRemove(instrument);
                });
                instrumentList.setAdapter(adapter);
                loader.showContent();
            }
        }, e -> {
            // Errors are logged even when the view is gone. With a view, the error dialog is kept
            // through setDialog and the content is shown again so the spinner does not stay up.
            AppLogger.logException(e);

            if (hasView()) {
                setDialog(ApiHelper.showErrorDialogForFragment(e, this));
                loader.showContent();
            }
        });
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
