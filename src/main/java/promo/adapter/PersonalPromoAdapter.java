/*
 * Shows the signed-in customer's personal promo awards as paged list rows. The setup matches the
 * filtered promo adapter: one cell, the promo_li_personal layout and text-based row identity. bind
 * also fills a gift section that reports progress toward the award. That section shows "gift
 * available" once the condition is met. Otherwise it shows a bought-of-required count taken from
 * the set quantities or from the achieved and required counts, plus a list of missing items. Text
 * fields go through setTextOrHide, so any field with no text is hidden.
 */
package promo.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.ui.adapter.OnItemSelectedListener;
import app.ui.cells.Cell;
import app.ui.cells.PagingCellAdapter;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PersonalPromoAdapter extends PagingCellAdapter<PromoAward> {
    /**
     * Awards with equal getText() are treated as the same row, and two null texts also match.
     */
    public static final DiffUtil.ItemCallback<PromoAward> DIFF_CALLBACK = new DiffUtil.ItemCallback<PromoAward>() {
        @Override
        public boolean areItemsTheSame(PromoAward oldItem, PromoAward newItem) {
            return Objects.equals(oldItem.getText(), newItem.getText());
        }

        @Override
        @SuppressLint("DiffUtilEquals")
        public boolean areContentsTheSame(PromoAward oldItem, PromoAward newItem) {
            // Only the identical instance counts as unchanged, so a reloaded award is always bound
            // again.
            return oldItem == newItem;
        }
    };

    private static final String TAG = "PersonalPromoAdapter";

    public PersonalPromoAdapter(OnItemSelectedListener onItemSelectedListener) {
        super(DIFF_CALLBACK, onItemSelectedListener);
    }


    @Override
    protected List<Cell> createCells() {
        return Collections.singletonList(new PersonalPromoItemBinder());
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Links PromoAward items to the promo_li_personal layout and uses the layout id as the view
     * type.
     */
    private class PersonalPromoItemBinder extends Cell<PromoAward, PersonalPromoViewHolder> {
        @Override
        public void bindViewHolder(PersonalPromoViewHolder holder, PromoAward item) {
            holder.bind(item);
        }

        @Override
        public boolean matchesItem(int position, Object item) {
            return item instanceof PromoAward;
        }

        @Override
        public PersonalPromoViewHolder createViewHolder(ViewGroup parent) {
            // `config` becomes the holder's OnItemSelectedListener.
            return new PersonalPromoViewHolder(inflateView(parent), config);
        }

        @Override
        public int getLayoutId() {
            return R.layout.promo_li_personal;
        }

        @Override
        public int getViewType() {
            return R.layout.promo_li_personal;
        }
    }

    /**
     * Caches the row's child views so bind can update them without searching the view tree again.
     */
    private static class PersonalPromoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView flierView;
        private final ImageView giftIconView;
        private final View giftContainer;
        private final TextView storeNameView;
        private final TextView giftLabelView;
        private final TextView titleView;
        private final TextView detailsView;
        private final TextView conditionsView;
        private final TextView validToView;
        private final OnItemSelectedListener listener;


        public PersonalPromoViewHolder(View itemView, OnItemSelectedListener listener) {
            super(itemView);
            this.listener = listener;

            flierView = itemView.findViewById(R.id.promo_flier);
            giftIconView = itemView.findViewById(R.id.promo_gift_icon);
            giftContainer = itemView.findViewById(R.id.promo_gift_container);
            storeNameView = itemView.findViewById(R.id.promo_storeName);
            titleView = itemView.findViewById(R.id.promo_title);
            detailsView = itemView.findViewById(R.id.promo_details);
            conditionsView = itemView.findViewById(R.id.promo_conditions);
            giftLabelView = itemView.findViewById(R.id.promo_gift_label);
            validToView = itemView.findViewById(R.id.promo_validTo);
        }

        /**
         * Sets the text even when it is null or empty, so a hidden view holds no stale text. Null
         * or "" hides the view, and anything else shows it.
         */
        private void setTextOrHide(TextView textView, CharSequence text) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        public void bind(PromoAward promoAward) {
            // With no image id the placeholder is loaded directly. Otherwise the placeholder
            // covers both the loading time and a failed load.
            if (promoAward == null || promoAward.imageDto == null || promoAward.imageDto.imageId == null) {
                ImageLoader.getPicasso().load(R.drawable.promo_placeholder).into(flierView);
            } else {
                RequestCreator request = ImageLoader.loadCroppedNoDensity(promoAward.imageDto.imageId, 300, true);
                request.placeholder(R.drawable.promo_placeholder);
                request.error(R.drawable.promo_placeholder);
                request.into(flierView);
            }

            // The tenant name appears only when no current tenant is selected, and then
            // promoAward.tenant must be non-null.
            if (promoAward != null && Application.getComponent().getTenantProvider().getCurrentTenant() == null) {
                storeNameView.setText(promoAward.tenant.name);
                storeNameView.setVisibility(View.VISIBLE);
            } else {
                storeNameView.setVisibility(View.GONE);
            }

            // Only the date is formatted (addTime is false), and it is placed in the until_date
            // text.
            if (promoAward != null && promoAward.validTo != null) {
                boolean addTime = false;
                String localizedEndDate = FormatUtils.formatDateOptionalUtc(promoAward.validTo, addTime);
                validToView.setText(itemView.getContext().getString(R.string.until_date, localizedEndDate));
                validToView.setVisibility(View.VISIBLE);
            } else {
                validToView.setVisibility(View.GONE);
            }

            if (promoAward != null && listener != null) {
                // The adapter position is read at click time. A null award or listener clears the
                // handler, so a reused row cannot fire for its old item.
                itemView.setOnClickListener(v -> listener.onItemSelected(getAdapterPosition()));
            } else {
                itemView.setOnClickListener(null);
            }

            if (promoAward != null) {
                // The gift container is shown by default. It is hidden again below only when there
                // is no progress data at all.
                giftContainer.setVisibility(View.VISIBLE);

                String giftLabel = null;
                String missingItems = null;
                // The label is chosen in this order: met condition, then set quantities, then
                // achieved and required counts. For example, with no set data, achievedCount 2 and
                // requiredCount 5, boughtFormat is filled with 2 and 5.
                if (promoAward.isConditionMet()) {
                    giftLabel = itemView.getResources().getString(R.string.promo_label_giftAvailable);
                } else {
                    if (promoAward.relevantSetItemsWithCommonQuantity != null) {
                        giftLabel = itemView.getResources().getString(R.string.promo_label_boughtFormat,
                                promoAward.relevantSetItemsWithCommonQuantity.boughtQty, promoAward.relevantSetItemsWithCommonQuantity.qty);
                    } else if (promoAward.achievedCount != null && promoAward.requiredCount != null) {
                        giftLabel = itemView.getResources().getString(R.string.promo_label_boughtFormat, promoAward.achievedCount, promoAward.requiredCount);
                    } else {
                        giftContainer.setVisibility(View.GONE);

                        // An empty label makes setTextOrHide hide the label view along with the
                        // container.
                        giftLabel = "";
                    }

                    // Lists the items still needed before the gift is available
                    if (promoAward.missingItems != null && !promoAward.missingItems.isEmpty()) {
                        // The needToBuy header comes first, then each missing item on its own
                        // line; for two items X and Y the text is the header, "\nX" and "\nY".
                        // Because this runs only while the condition is unmet, conditionsView is
                        // hidden once the gift is available.
                        missingItems = itemView.getResources().getString(R.string.promo_label_needToBuy) + "\n" + TextUtils.join("\n", promoAward.missingItems);
                    }
                }

                // The gift icon is enabled only when the award's condition is met.
                giftIconView.setEnabled(promoAward.isConditionMet());
                setTextOrHide(giftLabelView, giftLabel);
                setTextOrHide(titleView, promoAward.name);
                setTextOrHide(detailsView, promoAward.description);
                setTextOrHide(conditionsView, missingItems);
            } else {
                // A null award hides the gift section and every text field, so nothing from the
                // previous item stays visible.
                giftContainer.setVisibility(View.GONE);
                setTextOrHide(giftLabelView, null);
                setTextOrHide(titleView, null);
                setTextOrHide(detailsView, null);
                setTextOrHide(conditionsView, null);
            }
        }
    }
}
