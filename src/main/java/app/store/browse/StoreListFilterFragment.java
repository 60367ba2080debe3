/*
 * Shows a screen for editing either a store-list filter or a promo-list filter, depending on which
 * JSON argument the factory method stored in the bundle. The factories serialize the filter with
 * Gson into the fragment arguments. onViewCreated builds the toolbar with a clear button and a
 * checkmark button, parses the filter back as a StoreListFilter or a PromoFilterGroup, and hands
 * it to a FilterAdapter with the matching item provider. The checkmark and the adapter's callback
 * both return that same filter object to MainActivity, and refresh notifications from
 * NotificationRegistry are forwarded to the adapter.
 */
package app.store.browse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base2.BaseFragment;
import app.ui.filter.FilterAdapter;
import app.filter.view.FilterItemProvider;
import promo.filter.PromoFilterGroup;
import promo.filter.PromoFilterItems;
import app.store.model.StoreFilter;
import app.store.model.StoreListFilter;
import app.analytics.Analytics;
import notification.NotificationRegistry;
import app.common.util.DrawableHelper;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class StoreListFilterFragment extends BaseFragment implements NotificationRegistry.RefreshListener {

    private static final String TAG = "StoreListFilterFragment";

    Toolbar toolbar;
    RecyclerView filterList;

    private FilterAdapter adapter;
    private StoreFilter filter;
    private View submitButton;

    /**
     * Stores the filter as JSON under "store_list_filter", the key onViewCreated checks first.
     */
    public static StoreListFilterFragment createStoreListFilter(StoreFilter filter) {
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.browse_f_filter);
        arguments.putString("store_list_filter", JsonUtils.getGson().toJson(filter));
        StoreListFilterFragment fragment = new StoreListFilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Uses the same layout but stores the JSON under "promo_list_filter", which onViewCreated
     * reads only when the store key is missing or empty.
     */
    public static StoreListFilterFragment createPromoListFilter(StoreFilter filter) {
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.browse_f_filter);
        arguments.putString("promo_list_filter", JsonUtils.getGson().toJson(filter));
        StoreListFilterFragment fragment = new StoreListFilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Requires the host activity to be a MainActivity, or the cast throws. It passes back the
     * instance the adapter has been editing, so any changes made in the list are included; filter
     * is still null if the fragment had no arguments.
     */
    private void submitFilter() {
        MainActivity activity = (MainActivity) getActivity();
        activity.returnSearchFilter(filter);
    }

    @Override
    protected void onViewReady(View view) {
        filterList = (RecyclerView) findView(R.id.filter_filterList);
        toolbar = (Toolbar) findView(R.id.app_toolbar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.storeFilters");
        Bundle arguments = getArguments();

        toolbar.setNavigationIcon(DrawableHelper.tintDrawableResource(R.drawable.ic_clear_black_24dp, R.color.icon_color_primary));
        toolbar.setTitle(R.string.filters_label);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        ViewGroup group = toolbar.findViewById(R.id.toolbarArea);
        // The toolbar area is cleared first, so only the checkmark shows there and no earlier
        // button remains.
        group.removeAllViews();
        group.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 53));
        submitButton = LayoutInflater.from(getContext()).inflate(R.layout.common_ui_submit_button, null);
        // Submitting from the toolbar and from the adapter's callback both go through
        // submitFilter.
        submitButton.setOnClickListener(v -> submitFilter());
        ((ImageView) submitButton.findViewById(R.id.submit)).setImageDrawable(DrawableHelper.tintDrawableResource(R.drawable.ic_checkmark_new, R.color.icon_color_primary));
        group.addView(submitButton);

        if (arguments != null) {
            // A missing key yields "", so TextUtils.isEmpty below decides which filter kind this
            // screen edits.
            String fromJson = arguments.getString("store_list_filter", "");
            String fromJsonForPromo = arguments.getString("promo_list_filter", "");
            filterList.setLayoutManager(new LinearLayoutManager(getContext()));
            // If both keys were present, the store filter wins and the promo JSON is ignored.
            if (!TextUtils.isEmpty(fromJson)) {
                filter = JsonUtils.getGson().fromJson(fromJson, StoreListFilter.class);
                adapter = new FilterAdapter(filter, this::submitFilter, new FilterItemProvider());
                filterList.setAdapter(adapter);
            } else {
                filter = JsonUtils.getGson().fromJson(fromJsonForPromo, PromoFilterGroup.class);
                adapter = new FilterAdapter(filter, this::submitFilter, new PromoFilterItems());
                filterList.setAdapter(adapter);
            }
        }
        // onRefresh can arrive before the adapter exists or when it was never created, which is
        // why it checks for null.
        NotificationRegistry.getInstance().addRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // adapter stays null when the fragment had no arguments, and refresh notifications are
        // then ignored.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
