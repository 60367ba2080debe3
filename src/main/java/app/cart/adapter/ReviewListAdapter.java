/*
 * Shows store reviews as a list that can start with a header row and end with a loader row used
 * for paging. The header row shows the store rating and review count. Rows are ReviewItem values
 * tagged with a ReviewItemType. The type's id serves as the view type, and onCreateViewHolder maps
 * it back to a layout and a holder. setReviews and setHeaderAndReviews replace the whole list,
 * appendReviews adds a page, and setLoadingIndicator adds or drops the trailing loader. The loader
 * holder reads the adapter's showError flag, which setHeaderLoaded sets, to choose between a
 * spinner and an error view with a retry button.
 */
package app.cart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.FormatUtils;
import app.ui.adapter.BaseViewHolder;

import com.mirotra.customer.core.store.network.model.Review;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ReviewBaseViewHolder> {
    private Context context;
    /**
     * Runs when the retry button in the loader row is tapped.
     */
    private final Action0 retryCallback;
    /**
     * Rows in display order. setReviews and setHeaderAndReviews replace this list with a new one,
     * while appendReviews and setLoadingIndicator change it in place.
     */
    private List<ReviewItem> items;
    /**
     * The loader holder reads this at bind time: true shows the error view and false shows the
     * spinner.
     */
    private boolean showError;


    public ReviewListAdapter(Context context, Action0 retryCallback) {
        this.context = context;
        this.retryCallback = retryCallback;
        this.items = new ArrayList<>();
    }

    /**
     * Rebinds the last row only if it is a loader, so a change to showError becomes visible.
     * Because it reads the last row, the list must not be empty.
     */
    private void refreshLoader() {
        if (items.get(items.size() - 1).type == ReviewItemType.LOADER) {
            notifyItemChanged(items.size() - 1);
        }
    }

    public void appendReviews(List<Review> newBatch) {
        // A null batch is ignored and nothing is notified.
        if (newBatch == null) return;
        List<ReviewItem> reviewItems = new ArrayList<>();
        for (Review r : newBatch) {
            reviewItems.add(new ReviewItem(r));
        }
        // The inserted range starts at the old size. For example, 11 rows plus 5 new reviews
        // reports positions 11 to 15. The new rows go after whatever row is last, a loader
        // included.
        int oldCount = getItemCount();
        items.addAll(reviewItems);
        notifyItemRangeInserted(oldCount, reviewItems.size());
    }

    @Override
    public void onBindViewHolder(ReviewBaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type's id doubles as the RecyclerView view type, which onCreateViewHolder turns
        // back into a type.
        return items.get(position).type.id;
    }

    @Override
    public ReviewBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getById returns null for an id that no constant holds. The ids that reach this method
        // come from getItemViewType.
        ReviewItemType type = ReviewItemType.getById(viewType);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(type.layoutRes, parent, false);
        // The enum constant builds its own holder and passes it the adapter, so the holder can
        // read showError and the retry callback.
        return type.getViewHolder(view, this);
    }

    public void setReviews(List<Review> reviews) {
        // A new list is built, so any header and loader rows are dropped, and notifyDataSetChanged
        // redraws every row. reviews must not be null here.
        items = new ArrayList<>();
        for (Review r : reviews) {
            items.add(new ReviewItem(r));
        }
        notifyDataSetChanged();
    }

    public void setHeaderAndReviews(List<Review> reviews, StoreDetails storeDetails, Integer count) {
        // The count shown falls back to the number of reviews given. For example, a null count
        // with 8 reviews shows 8, and a null list shows 0.
        int itemsCount = reviews != null ? reviews.size() : 0;
        items = new ArrayList<>();
        // The header always takes position 0, and the reviews follow in the order given.
        items.add(new ReviewItem(storeDetails, count != null ? count : itemsCount));
        if (reviews != null) {
            for (Review r : reviews) {
                items.add(new ReviewItem(r));
            }
        }
        notifyDataSetChanged();
    }

    public void setHeaderLoaded(boolean loaded) {
        // showError takes the passed value as it is. The loader is refreshed only when the value
        // changes and there is at least one row to inspect.
        boolean oldState = showError;
        showError = loaded;
        if (oldState != showError && !items.isEmpty()) {
            refreshLoader();
        }
    }

    /**
     * Does nothing on an empty list. It adds a loader when requested and absent. When not
     * requested, it removes a trailing loader if there is one.
     */
    public void setLoadingIndicator(boolean visible) {
        if (items.isEmpty()) return;
        if (visible && items.get(items.size() - 1).type != ReviewItemType.LOADER) {
            items.add(new ReviewItem());
            notifyItemInserted(items.size() - 1);
        } else if (!visible) {
            int index = items.size() - 1;
            ReviewItem item = items.get(index);
            if (item.type == ReviewItemType.LOADER) {
                items.remove(item);
                notifyItemRemoved(index);
            }
        }
    }

    // Элемент списка
    public static class ReviewItem {
        /**
         * Fixed by the constructor that was used: the two-argument one makes a header, the Review
         * one makes a review row and the no-argument one makes a loader.
         */
        private final ReviewItemType type;
        private StoreDetails header;
        private int reviewCount;
        private Review review;

        public ReviewItem(StoreDetails header, int reviewCount) {
            this.header = header;
            this.reviewCount = reviewCount;
            this.type = ReviewItemType.HEADER;
        }

        public ReviewItem(Review review) {
            this.review = review;
            type = ReviewItemType.REVIEW;
        }

        ReviewItem() {
            type = ReviewItemType.LOADER;
        }
    }

    // Тип эелементов списка
    enum ReviewItemType {
        LOADER(R.layout.loading_li) {
            @Override
            ReviewBaseViewHolder getViewHolder(View view, ReviewListAdapter adapter) {
                return new ReviewLoaderViewHolder(view, adapter);

            }
        },
        HEADER(R.layout.store_li_review_header) {
            @Override
            ReviewBaseViewHolder getViewHolder(View view, ReviewListAdapter adapter) {
                return new ReviewHeaderViewHolder(view, adapter);
            }
        },
        REVIEW(R.layout.store_li_review) {
            @Override
            ReviewBaseViewHolder getViewHolder(View view, ReviewListAdapter adapter) {
                return new ReviewViewHolder(view, adapter);
            }
        };

        /**
         * The id comes from a counter in a nested class because an enum cannot read its own static
         * fields from instance initializers. Constants initialize in declaration order, so LOADER
         * gets 0, HEADER 1 and REVIEW 2.
         */
        public int id = ReviewIdCounter.nextId++;

        abstract ReviewBaseViewHolder getViewHolder(View view, ReviewListAdapter adapter);

        /**
         * Scans the three constants in turn and returns null when no id matches.
         */
        public static ReviewItemType getById(int viewType) {
            for (ReviewItemType t : ReviewItemType.values()) {
                if (viewType == t.id) {
                    return t;
                }
            }
            return null;
        }

        /**
         * The layout inflated for rows of this type in onCreateViewHolder.
         */
        private final int layoutRes;

        ReviewItemType(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        private static class ReviewIdCounter {
            public static int nextId = 0;
        }
    }

    // Базовый ViewHolder
    public abstract static class ReviewBaseViewHolder extends BaseViewHolder {

        public ReviewBaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ReviewItem item);
    }

    // ViewHolder загрузчика
    private static class ReviewLoaderViewHolder extends ReviewBaseViewHolder {

        private View loadingView;
        private View errorView;
        private final ReviewListAdapter adapter;

        ReviewLoaderViewHolder(View view, ReviewListAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            loadingView = findView(R.id.loading_ui);
            errorView = findView(R.id.loading_error);

            // The retry button is wired once per holder rather than on each bind, since every
            // loader row uses the same callback.
            setClickListenerById(R.id.pagination_tryAgain, (v) -> {
                adapter.retryCallback.call();
            });
        }

        @Override
        public void bind(ReviewItem item) {
            // Exactly one of the two views is visible. INVISIBLE keeps the hidden view's space, so
            // the row height stays the same.
            if (adapter.showError) {
                loadingView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    // ViewHolder шапки
    public static class ReviewHeaderViewHolder extends ReviewBaseViewHolder {

        private RatingBar ratingBar;
        private TextView counterView;
        private ReviewListAdapter adapter;

        public ReviewHeaderViewHolder(View itemView, ReviewListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            counterView = (TextView) findView(R.id.review_counter);
            ratingBar = (RatingBar) findView(R.id.review_ratingBar);
        }

        @Override
        public void bind(ReviewItem item) {
            // Both the count text and the rating are shown only when a rating is present.
            // Otherwise only the counter text is cleared.
            if (item.header != null && item.header.rating != null) {
                // getQuantityString picks the plural form for reviewCount and also inserts the
                // count as the format argument.
                counterView.setText(counterView.getContext().getResources()
                        .getQuantityString(R.plurals.reviews, item.reviewCount, item.reviewCount));

                // The rating is scaled by the star count. For example, 0.6 with 5 stars gives
                // 3.0.
                float rating = item.header.rating * ratingBar.getNumStars();
                ratingBar.setRating(rating);
            } else {
                counterView.setText("");
            }
        }
    }

    public static class ReviewViewHolder extends ReviewBaseViewHolder {

        protected TextView titleView;
        protected TextView userView;
        protected TextView descriptionView;

        private RatingBar ratingBar;
        private TextView dateView;
        private ReviewListAdapter adapter;

        public ReviewViewHolder(View view, ReviewListAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            titleView = (TextView) findView(R.id.review_title);
            userView = (TextView) findView(R.id.review_user);
            descriptionView = (TextView) findView(R.id.review_description);
            ratingBar = (RatingBar) findView(R.id.review_ratingBar);
            dateView = (TextView) findView(R.id.review_date);
        }

        @Override
        public void bind(ReviewItem item) {
            titleView.setText(item.review.title);
            if (item.review.user != null) {
                userView.setText(item.review.user.getName());
            }
            descriptionView.setText(item.review.description);

            // Without a rating the bar is left as it was. The scaling matches the header: 0.8 with
            // 5 stars gives 4.0.
            if (item.review.rating != null) {
                float rating = item.review.rating * ratingBar.getNumStars();
                ratingBar.setRating(rating);
            }

            // An empty or null title or description is hidden with GONE, so it leaves no blank
            // space.
            titleView.setVisibility(TextUtils.isEmpty(item.review.title) ? View.GONE : View.VISIBLE);
            descriptionView.setVisibility(TextUtils.isEmpty(item.review.description) ? View.GONE : View.VISIBLE);

            dateView.setText(FormatUtils.formatDateOnly(item.review.getDate()));
        }
    }
}
