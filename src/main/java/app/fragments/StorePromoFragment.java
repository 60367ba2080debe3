/*
 * Lists a store's promotional campaigns from the parent's store stream and opens a promo when one
 * is chosen. onViewReady finds the list and sets up the empty view's icon, label and hidden
 * button. onViewCreated builds the state controller with the RecyclerView itself as content, sets
 * a linear layout manager and subscribes. Each store either fills the list through a new adapter
 * or shows the empty state, and stream errors show the error view. The adapter receives this
 * fragment as its PromoFilterListener, and onFilterChanged opens the chosen promo by coupon id and
 * name.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.LoadingController;
import promo.filter.PromoFilterListener;
import app.cart.adapter.PromoListAdapter;
import app.store.status.StoreStatusSource;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class StorePromoFragment extends BaseFragment implements PromoFilterListener {

    private TextView errorLabel;
    private RecyclerView promoList;
    private LoadingController stateManager;

    private StoreStatusSource getHostFragment() {
        return (StoreStatusSource) getParentFragment();
    }

    public static  StorePromoFragment newInstance() {
        final Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.store_f_promo);
        final StorePromoFragment fragment = new StorePromoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null or empty campaign list shows the empty state; otherwise a new adapter replaces any
     * earlier one on each emission.
     */
    private void bindPromos(StoreDetails store) {
        List<PromoItem> promos = store.promotionalCampaigns;

        if (promos != null && !promos.isEmpty()) {
            promoList.setAdapter(new PromoListAdapter(store.promotionalCampaigns, this));
            stateManager.showContent();
        } else {
            stateManager.showEmpty();
        }
    }

    /**
     * The host activity must be a BaseActivity for this cast to succeed.
     */
    @Override
    public void onFilterChanged(PromoItem e) {
        ActivityLauncher.openPromo((BaseActivity)getActivity(), e.couponId, e.name);
    }

    @Override
    protected void onViewReady(View view) {
        errorLabel = (TextView) findView(R.id.error_label);
        promoList = (RecyclerView) findView(R.id.store_promoList);

        ((ImageView) findView(R.id.empty_icon)).setImageResource(R.drawable.ic_promos_empty);
        ((Button) findView(R.id.empty_button)).setVisibility(View.GONE);
        ((TextView) findView(R.id.empty_label)).setText(R.string.promo_empty);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The content view is the RecyclerView found in onViewReady, so onViewReady must already
        // have run.
        stateManager = new LoadingController.StateLayoutBuilder().setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(promoList)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        promoList.setLayoutManager(new LinearLayoutManager(getContext()));

        // self is this same instance, used in the success lambda; no schedulers are applied, so
        // bindPromos runs on whatever thread observeStore emits on.
        final StorePromoFragment self = this;
        // This subscription is added to viewDisposables so it ends with the view.
        viewDisposables.add(getHostFragment().observeStore()
                .subscribe(store -> self.bindPromos(store), e -> {
                    errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
                    stateManager.showError();
                }));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private static final String TAG = "StorePromoFragment";
}
