/*
 * Shows paged promotions, each with its tenant, as list rows. DIFF_CALLBACK tells the paging
 * adapter which rows match between old and new lists. The adapter has one cell. It accepts every
 * PromoWithTenant, inflates promo_li and wraps the view in FilteredPromoViewHolder, passing
 * `config` as the click listener. Each time a row is bound, bind fills the flier image, store
 * name, title, click handler and end date from the item, and tolerates a null item.
 */
package promo.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AppSettings;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.ui.adapter.OnItemSelectedListener;
import app.ui.cells.Cell;
import app.ui.cells.PagingCellAdapter;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.model.PromoWithTenant;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FilteredPromoAdapter extends PagingCellAdapter<PromoWithTenant> {
    /**
     * Row identity is the promo text, compared with Objects.equals, so two items whose getText()
     * are both null count as the same row.
     */
    public static final DiffUtil.ItemCallback<PromoWithTenant> DIFF_CALLBACK = new DiffUtil.ItemCallback<PromoWithTenant>() {
        @Override
        public boolean areItemsTheSame(PromoWithTenant oldItem, PromoWithTenant newItem) {
            return Objects.equals(oldItem.getText(), newItem.getText());
        }

        @Override
        @SuppressLint("DiffUtilEquals")
        public boolean areContentsTheSame(PromoWithTenant oldItem, PromoWithTenant newItem) {
            // Contents count as unchanged only when both sides are the same instance, so an equal
            // object arriving in a new list is bound again.
            return oldItem == newItem;
        }
    };
    private static final String TAG = "FilteredPromoAdapter";

    public FilteredPromoAdapter(OnItemSelectedListener onItemSelectedListener) {
        super(DIFF_CALLBACK, onItemSelectedListener);
    }

    @Override
    protected List<Cell> createCells() {
        // One cell serves every row, so this adapter has exactly one view type.
        return Collections.singletonList(new FilteredPromoItemBinder());
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Links PromoWithTenant items to the promo_li layout. getViewType returns the layout id as
     * well, which keeps view type and layout paired one to one.
     */
    private class FilteredPromoItemBinder extends Cell<PromoWithTenant, FilteredPromoViewHolder> {
        @Override
        public void bindViewHolder(FilteredPromoViewHolder holder, PromoWithTenant item) {
            holder.bind(item);
        }

        @Override
        public boolean matchesItem(int position, Object item) {
            // The position is ignored; any PromoWithTenant matches and anything else does not.
            return item instanceof PromoWithTenant;
        }

        @Override
        public FilteredPromoViewHolder createViewHolder(ViewGroup parent) {
            // `config` is passed in as the OnItemSelectedListener the holder calls on click.
            return new FilteredPromoViewHolder(inflateView(parent), config);
        }

        @Override
        public int getLayoutId() {
            return R.layout.promo_li;
        }

        @Override
        public int getViewType() {
            return R.layout.promo_li;
        }
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so bind does not search the
     * view tree on every rebind.
     */
    private static class FilteredPromoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView flierView;
        private final TextView storeNameView;
        private final TextView titleView;
        private final TextView validToView;
        private final LinearLayout titleLayout;
        private final OnItemSelectedListener listener;

        public FilteredPromoViewHolder(View itemView, OnItemSelectedListener listener) {
            super(itemView);
            this.listener = listener;

            flierView = itemView.findViewById(R.id.promo_flier);
            storeNameView = itemView.findViewById(R.id.promo_storeName);
            titleView = itemView.findViewById(R.id.promo_title);
            validToView = itemView.findViewById(R.id.promo_validTo);
            titleLayout = itemView.findViewById(R.id.layout_promo_title);
        }


        public void bind(PromoWithTenant promo) {
            // The placeholder drawable is loaded directly when the promo, its image data or its
            // image id is null. Otherwise the same placeholder shows while the image loads and
            // again if loading fails.
            if (promo == null || promo.imageDto == null || promo.imageDto.imageId == null) {
                ImageLoader.getPicasso().load(R.drawable.promo_placeholder).into(flierView);
            } else {
                RequestCreator request = ImageLoader.loadCroppedNoDensity(promo.imageDto.imageId, 300, true);
                request.placeholder(R.drawable.promo_placeholder);
                request.error(R.drawable.promo_placeholder);
                request.into(flierView);
            }

            // The store name shows only when the tenant provider has no current tenant; this
            // branch reads promo.tenant.name, so tenant must be non-null then.
            if (promo != null && Application.getComponent().getTenantProvider().getCurrentTenant() == null) {
                storeNameView.setText(promo.tenant.name);
                storeNameView.setVisibility(View.VISIBLE);
            } else {
                storeNameView.setVisibility(View.GONE);
            }

            // Hide title if AppSetting is set
            if (AppSettings.getHidePromoTitle()) {
                titleLayout.setVisibility(View.GONE);
            } else {
                // A null promo sets a null title, which clears any text left over from the row's
                // previous item.
                titleView.setText(promo != null ? promo.name : null);
            }

            if (promo != null && listener != null) {
                // The position is read when the click happens, not at bind time, so it stays
                // correct after items shift. A null promo or listener removes the handler, so a
                // reused row cannot report a click for its previous item.
                itemView.setOnClickListener(v -> listener.onItemSelected(getAdapterPosition()));
            } else {
                itemView.setOnClickListener(null);
            }

            if (promo != null && promo.validTo != null) {
                // With addTime false only the date is formatted; that string is inserted into the
                // until_date resource text.
                boolean addTime = false;
                String localizedEndDate = FormatUtils.formatDateOptionalUtc(promo.validTo, addTime);
                validToView.setText(itemView.getContext().getString(R.string.until_date, localizedEndDate));
                validToView.setVisibility(View.VISIBLE);
            } else {
                validToView.setVisibility(View.GONE);
            }
        }

    }

}
