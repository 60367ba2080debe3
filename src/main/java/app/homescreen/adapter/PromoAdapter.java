/*
 * Shows promo items as image rows with an optional title, and opens the promo screen with an
 * item's id and name when its row is clicked. The view holder is an inner class, so its click
 * listener reads the adapter's own list at the clicked position. An app setting can hide the title
 * container of rows that have a name.
 */
package app.homescreen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.AppSettings;
import app.common.util.ImageLoader;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.homescreen.network.model.ItemInfo;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {

    private final List<ItemInfo> items;

    public PromoAdapter(List<ItemInfo> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        ItemInfo current = items.get(position);

        if (current != null && current.name != null) {
            // With the setting on, the whole title container is hidden instead of the title text
            // being filled in.
            if (AppSettings.getHidePromoTitle()) {
                holder.layout.setVisibility(View.GONE);
            } else
                holder.title.setText(current.name);
                holder.label.setText(R.string.homescreen_promo);
        }

        // Loading the placeholder through Picasso as well replaces any request still pending for a
        // recycled row's image; the same drawable stands in while loading and on error.
        if (current != null && current.image != null) {
            RequestCreator picassoRequestCreator = ImageLoader.loadCroppedNoDensity(current.image.imageId, 300, true);
            picassoRequestCreator
                    .placeholder(R.drawable.promo_placeholder)
                    .error(R.drawable.promo_placeholder)
                    .into(holder.image);
        }else {
            ImageLoader.getPicasso()
                    .load(R.drawable.promo_placeholder)
                    .into(holder.image);
        }
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_screen_promo_li, parent, false);
        return new PromoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PromoViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView label;
        LinearLayout layout;

        public PromoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // NO_POSITION comes back while the adapter has pending changes for this row, and
                // such a click is dropped.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ItemInfo current = items.get(position);
                ActivityLauncher.openPromo(itemView.getContext(), current.itemId, current.name);
            });

            this.image = itemView.findViewById(R.id.homescreen_promo_image);
            this.label = itemView.findViewById(R.id.upr_promo_text);
            this.title = itemView.findViewById(R.id.homescreen_promo_title);
            this.layout = itemView.findViewById(R.id.layout_homescreen_promo_title);
        }
    }
}
