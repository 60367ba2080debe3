/*
 * Shows tip choices for the current order and submits the chosen one to the hosting activity's
 * PaymentPresenter through payWithAmount. The activity must implement PaymentHost. The order comes
 * from the PaymentDetailsViewModel scoped to the activity. The list stays empty, and the OK button
 * inert, until that order load succeeds with a store.
 */
package app.payment.ui;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.common.util.AppLogger;
import app.payment.adapter.TipsAdapter;
import app.payment.component.PaymentHost;
import app.payment.model.PaymentDetailsViewModel;
import app.payment.presenter.PaymentPresenter;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class TipsFragment extends BaseFragment {

    private static final String TAG = "TipsFragment";

    private RecyclerView tipsList;
    private TipsAdapter adapter;

    /**
     * Casts the activity on each call, so an activity that is not a PaymentHost throws
     * ClassCastException at submit time.
     */
    private PaymentPresenter getTipsHost() {
        return ((PaymentHost) getActivity()).getPresenter();
    }

    public static TipsFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.payment_f_tips);
        TipsFragment fragment = new TipsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is created only after the order loads, so a tap before then is
     * ignored.
     */
    private void submitTips() {
        if (adapter == null)
            return;
        getTipsHost().payWithAmount(adapter.getSelectedTip());
    }

    @Override
    protected void onViewReady(View view) {
        tipsList = (RecyclerView) findView(R.id.payment_tipsValues);
        tipsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The selected tip is read from the adapter only when OK is tapped.
        setOnClickListener(R.id.payment_tipsOk, v -> submitTips());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.logPageStart("mirotra.customer.tips");

        requireActivity().setTitle(R.string.tips_question);

        // Activity-scoped, so this fragment reads the same view model instance the activity gets
        // rather than owning its own.
        PaymentDetailsViewModel viewModel = new ViewModelProvider(requireActivity()).get(PaymentDetailsViewModel.class);
        viewModel.loadOrder(true, false).subscribe(paymentState -> {
            final StoreDetails store = paymentState.store;
            // Without store details there are no tip settings, so no adapter is made and
            // submitTips stays a no-op.
            if (store == null)
                return;

            // Built from the store's tip settings, the order amount and the tenant currency; load
            // errors are only logged.
            adapter = new TipsAdapter(store.getTipSettingsWithZero(), paymentState.amount, store.tenant.currency, getContext());
            tipsList.setAdapter(adapter);

        }, AppLogger::logException);

    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
