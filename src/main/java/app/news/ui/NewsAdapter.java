/*
 * Renders news items in a paged RecyclerView through a single cell type. DIFF_CALLBACK decides
 * which rows are the same item and whether a row needs rebinding. The cell inflates news_li and
 * creates a NewsViewHolder, which binds the image, title, date and click handling. A null item
 * clears or hides each view, so a recycled holder does not keep another item's content.
 */
package app.news.ui;

import android.annotation.SuppressLint;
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
import com.mirotra.customer.core.news.network.model.NewsListItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NewsAdapter extends PagingCellAdapter<NewsListItem> {

    private static final String TAG = "NewsAdapter";

    /**
     * Items count as the same when getText() is equal, so two different items with the same text
     * are treated as one row.
     */
    public static final DiffUtil.ItemCallback<NewsListItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<NewsListItem>() {
        @Override
        public boolean areItemsTheSame(NewsListItem oldItem, NewsListItem newItem) {
            return Objects.equals(oldItem.getText(), newItem.getText());
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(NewsListItem oldItem, NewsListItem newItem) {
            // Contents match only for the same instance, so a new object with equal fields is
            // always rebound.
            return oldItem == newItem;
        }
    };

    public NewsAdapter(OnItemSelectedListener onItemSelectedListener) {
        super(DIFF_CALLBACK, onItemSelectedListener);
    }

    @Override
    protected List<Cell> createCells() {
        // The only cell, so every NewsListItem in the list uses the news_li layout.
        return Collections.singletonList(new NewsItemDelegate());
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private class NewsItemDelegate extends Cell<NewsListItem, NewsViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.news_li;
        }

        @Override
        public int getViewType() {
            // The layout id doubles as the view type, giving this cell a distinct integer.
            return R.layout.news_li;
        }

        @Override
        public boolean matchesItem(int position, Object itemObj) {
            return itemObj instanceof NewsListItem;
        }

        @Override
        public NewsViewHolder createViewHolder(ViewGroup parent) {
            View view = inflateView(parent);
            // The cell's config is passed to the holder as its click listener.
            return new NewsViewHolder(view, config);
        }

        @Override
        public void bindViewHolder(NewsViewHolder viewHolder, NewsListItem item) {
            viewHolder.bind(item);
        }
    }

    private static class NewsViewHolder extends RecyclerView.ViewHolder {
        private final OnItemSelectedListener listener;
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView dateView;

        public NewsViewHolder(View itemView, OnItemSelectedListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = (ImageView) itemView.findViewById(R.id.news_image);
            titleView = (TextView) itemView.findViewById(R.id.news_title);
            dateView = (TextView) itemView.findViewById(R.id.news_date);
        }

        public void bind(NewsListItem item) {

            // The item can be null, so each field is read behind a null check.
            String imageKey = item != null ? item.imageId : null;
            if (imageKey != null) {
                // A cropped image request; both the placeholder and the error state use the news
                // placeholder drawable.
                RequestCreator creator = ImageLoader.loadCroppedNoDensity(imageKey, 300, true);
                creator.placeholder(R.drawable.news_title_placeholder);
                creator.error(R.drawable.news_title_placeholder);
                creator.into(imageView);
            } else {
                // With no image id, the placeholder is loaded through Picasso into the same
                // ImageView, which replaces any earlier request made for this recycled view.
                ImageLoader.getPicasso().load(R.drawable.news_title_placeholder).into(imageView);
            }

            String newsTitle = item != null ? item.title : null;
            titleView.setText(newsTitle);

            // The date row is GONE when there is no publish date, so it takes no space.
            if (item != null && item.publishDate != null) {
                String dateText = itemView.getContext().getString(R.string.news_date,
                        FormatUtils.formatDateOptionalUtc(item.publishDate, false));
                dateView.setText(dateText);
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }

            if (item != null && listener != null) {
                // The position is read when the click happens, so it matches the row's current
                // place even after the list shifts. A null item or listener clears the handler
                // instead.
                itemView.setOnClickListener(v -> listener.onItemSelected(this.getAdapterPosition()));
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }
}
