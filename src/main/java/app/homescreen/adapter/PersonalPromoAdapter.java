/*
 * Shows personal promo coupons as rows with a title and progress toward a gift. Each row has a
 * main line that either announces the gift or says how many more to buy, a second line with the
 * bought and required counts, and a coloured or grey picture matching that state. onBindViewHolder
 * takes the counts from the coupon's category set or, failing that, its item set, and
 * buildPromoText turns them into text while toggling the two pictures. Each view holder gets the
 * adapter's list so a click can open the coupon by its id and name.
 */
package app.homescreen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.DimenUtils;
import app.common.util.ActivityLauncher;

import com.mirotra.customer.core.homescreen.network.model.PromoCoupon;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class PersonalPromoAdapter extends RecyclerView.Adapter<PersonalPromoAdapter.PersonalPromoViewHolder> {

    private final List<PromoCoupon> items;

    public PersonalPromoAdapter(List<PromoCoupon> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(PersonalPromoViewHolder holder, int position) {
        PromoCoupon current = items.get(position);

        // A null name clears the title the recycled row showed before.
        holder.titleView.setText(current != null ? current.name : null);

        holder.promoView.setVisibility(View.VISIBLE);
        // The category set wins when it is non-empty; an empty or null one falls through to the
        // item set, which only needs to be non-null, so an empty item list still gets text.
        if (current != null && current.relevantSetCategories != null && current.relevantSetCategories.size() != 0) {
            // A PromoCoupon built from the set supplies the bought and required counts used below;
            // the item-set branch reads the separate promo count fields instead.
            PromoCoupon promoCoupons = new PromoCoupon(current.relevantSetCategories);
            holder.promoView.setText(buildPromoText(holder, promoCoupons.boughtQty, promoCoupons.qty));
            holder.promo2View.setText(DimenUtils.getFormattedString(R.string.promo_label_boughtFormat,
                    (int) promoCoupons.boughtQty, (int) promoCoupons.qty));
        } else if (current != null && current.relevantSetItems != null) {

            PromoCoupon promoItems = new PromoCoupon(current.relevantSetItems);
            holder.promoView.setText(buildPromoText(holder, promoItems.boughtQtyPromo, promoItems.qtyPromo));
            holder.promo2View.setText(DimenUtils.getFormattedString(R.string.promo_label_boughtFormat,
                    (int) promoItems.boughtQtyPromo, (int) promoItems.qtyPromo));

        } else {
            // Only this branch hides the promo text; it is made visible again before the checks
            // above on every bind.
            holder.promoView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: boughtQty 3 and qty 5 give the need-to-buy text followed by 2, with the grey
     * picture; boughtQty 5 and qty 5 give the gift text and the coloured picture. Both counts are
     * cut to int before subtracting, so 2.7 of 5.0 asks for 3.
     */
    private String buildPromoText(PersonalPromoViewHolder holder, double boughtQty, double qty) {
        String text;
        if (boughtQty >= qty) {
            text = DimenUtils.getString(R.string.promo_label_giftAvailable);
            holder.colorImage.setVisibility(View.VISIBLE);
            holder.greyImage.setVisibility(View.GONE);
        } else {
            text = DimenUtils.getString(R.string.promo_label_needToBuy) + " " + ((int) qty - (int) boughtQty);
            holder.colorImage.setVisibility(View.GONE);
            holder.greyImage.setVisibility(View.VISIBLE);
        }
        return text;
    }

    @Override
    public PersonalPromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_screen_pers_promo_li, parent, false);
        return new PersonalPromoViewHolder(v, items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PersonalPromoViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView promoView;
        TextView promo2View;
        ImageView colorImage;
        ImageView greyImage;

        public PersonalPromoViewHolder(View itemView, List<PromoCoupon> items) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                PromoCoupon current = items.get(position);
                ActivityLauncher.openPromo(itemView.getContext(), current.couponId, current.name);
            });

            this.titleView = itemView.findViewById(R.id.text_pers_title);
            this.promoView = itemView.findViewById(R.id.text_pers_promo);
            this.promo2View = itemView.findViewById(R.id.text_pers_promo2);
            this.colorImage = itemView.findViewById(R.id.image_promo_pic_color);
            this.greyImage = itemView.findViewById(R.id.image_promo_pic_grey);

        }
    }
}
