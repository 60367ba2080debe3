/*
 * Shows a list of news cards in a RecyclerView, one row per card with a title, a fixed news label,
 * a formatted publish date and an image. The adapter and each view holder share the same list
 * reference. Binding fills a row from the card at its position. A row click looks its card up
 * again in that list and opens the news screen with the card's id and name. Null entries are
 * allowed and bind as a row with empty title and date and the placeholder image.
 */
package app.homescreen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityLauncher;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.homescreen.network.model.ContentCard;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Held as given and passed to every view holder, so binds and clicks both see any change made
     * to it.
     */
    private final List<ContentCard> items;

    public NewsAdapter(List<ContentCard> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        ContentCard current = items.get(position);

        // A card without a name gets no title or date, so a recycled row drops the previous card's.
        if (current != null && current.name != null) {
            holder.title.setText(current.name);
            // The label is set here and never cleared, since it is the same fixed text for every
            // card.
            holder.label.setText(R.string.homescreen_news);
            holder.date.setText(FormatUtils.formatIsoAsDate(current.publishDate));
        } else {
            holder.title.setText(null);
            holder.date.setText(null);
        }

        // Both branches go through Picasso, so binding a recycled row replaces any request still
        // pending for this ImageView; the same placeholder also covers loading and failure.
        if (current != null && current.image != null) {
            RequestCreator picassoRequestCreator = ImageLoader.loadCroppedNoDensity(current.image.imageId, 300, true);
            picassoRequestCreator
                    .placeholder(R.drawable.news_title_placeholder)
                    .error(R.drawable.news_title_placeholder)
                    .into(holder.image);
        }else {
            ImageLoader.getPicasso()
                    .load(R.drawable.news_title_placeholder)
                    .into(holder.image);
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_screen_news_li, parent, false);
        return new NewsViewHolder(v, items);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView label;
        TextView date;

        public NewsViewHolder(View itemView, List<ContentCard> items) {
            super(itemView);
            // Reads the position at click time, not bind time, so the lookup follows inserts and
            // removals; a click while the position is being updated is ignored.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ContentCard current = items.get(position);
                if (current == null) {
                    return;
                }
                ActivityLauncher.openNews(itemView.getContext(), current.id, current.name);
            });

            this.image = itemView.findViewById(R.id.homescreen_news_image);
            this.label = itemView.findViewById(R.id.news_text_upr);
            this.title = itemView.findViewById(R.id.homescreen_news_title);
            this.date = itemView.findViewById(R.id.homescreen_news_date);
        }
    }
}
