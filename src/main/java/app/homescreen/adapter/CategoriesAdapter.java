/*
 * Shows a list of ItemEntry categories as square cards of a fixed pixel size, each with a name and
 * a cropped image. Tapping a card opens the store menu for that entry's itemId with the adapter's
 * menuType. At click time the view holder reads the adapter's own categories list by adapter
 * position, so clicks always resolve against the list the adapter was built with.
 */
package app.homescreen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.ImageLoader;

import com.mirotra.customer.core.homescreen.network.model.ItemEntry;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    public static final String TAG = "MenuItemsAndCategoriesFragment";
    private final List<ItemEntry> categories;
    private final int imageSize;
    private final String menuType;

    public CategoriesAdapter(List<ItemEntry> categories, int imageSize, String menuType) {
        this.categories = categories;
        this.imageSize = imageSize;
        this.menuType = menuType;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.home_screen_categories_img_li, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        ItemEntry category = categories.get(position);
        // The one imageSize sets both width and height, so every card is square; setMargins takes
        // raw pixels, so the 16 is not scaled by screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
        params.setMargins(16, 16, 16, 16);
        holder.cardView.setLayoutParams(params);
        // Entries without an image or a name show an empty card.
        holder.nameLabel.setText(null);
        // Holders are recycled, so any pending Picasso request and the old drawable are cleared
        // first; otherwise a reused card could show, or later receive, the image of the entry it
        // was bound to before.
        ImageLoader.getPicasso().cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(null);
        // Name and image are set only when both the entry's image and its name are non-null; a
        // null entry, image or name leaves the cleared card as it is.
        if (category != null && category.image != null) {
            String nameItem = category.name;
            if (nameItem != null) {
                holder.nameLabel.setText(nameItem);
                ImageLoader.loadCroppedNoDensity(category.image.url, 300, true).into(holder.imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameLabel;
        public ImageView imageView;
        public CardView cardView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(view -> {
                // getAdapterPosition returns NO_POSITION while the holder is being removed or the
                // layout is pending, and returning here avoids calling categories.get(-1).
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ItemEntry selectedCategory = categories.get(position);
                ActivityLauncher.openStoreMenuFromContext(view.getContext(), menuType, selectedCategory.itemId);
            });
            nameLabel = (TextView) itemView.findViewById(R.id.categories_name);
            imageView = (ImageView) itemView.findViewById(R.id.categories_image);
            cardView = (CardView) itemView.findViewById(R.id.categories_card_view_item);
        }
    }
}
