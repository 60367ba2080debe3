/*
 * Feeds a RecyclerView grid with an optional promo row followed by menu categories. setData drops
 * empty categories, stores the promos and builds a PromoAdapter. Whenever the promo list is
 * non-empty, the item count, the view type and the bound category all shift by one. ViewType pairs
 * each row kind with a layout, a span size and a holder factory, and SpanSizeLookup reads the span
 * size back for a GridLayoutManager. The promo holder puts the shared PromoAdapter into a
 * ViewPager, and AutoScroller fake-drags that pager one page every three seconds on a Handler
 * until a touch stops it.
 */
package app.cart.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.BaseViewHolder;
import app.common.util.ImageLoader;
import app.store.menu.presenter.StoreMenuPresenter;
import promo.filter.PromoFilterListener;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.promo.network.model.PromoItem;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.StoreBase;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Until setData runs, categories and promos are null and the adapter reports zero rows.
 */
public class MenuAdapter2 extends RecyclerView.Adapter<MenuAdapter2.MenuViewHolder> {
    public static final int AUTO_SCROLL_DELAY_MS = 3000;
    public static final int ANIMATION_DURATION_MS = 300;
    private final PromoFilterListener analytics;
    private Context context;
    private StoreMenuPresenter listener;
    private List<MenuCategory> categories;
    private List<PromoItem> promos;
    private StoreBase filters;
    /**
     * Built anew on each setData call and read by PromoViewHolder when it first fills its pager.
     */
    private PromoAdapter promoAdapter;


    public MenuAdapter2(Context context, PromoFilterListener analytics, StoreMenuPresenter listener) {
        this.analytics = analytics;
        this.context = context;
        this.listener = listener;
    }


    /**
     * Keeps a category if it has menu items, or, when isTree is true, if it has subcategories, and
     * keeps the input order. isTree is unboxed only for categories with no items. Example: with
     * isTree false, a category holding only subcategories is dropped.
     */
    private List<MenuCategory> filterEmpty(List<MenuCategory> list, Boolean isTree) {
        List<MenuCategory> resultList = new ArrayList<>();
        for (MenuCategory category : list) {
            if (!category.menuItems.isEmpty() || (isTree && !category.menuCategories.isEmpty())) {
                resultList.add(category);
            }
        }
        return resultList;
    }

    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new SpanSizeLookup();
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        // With promos present, position 0 is the promo row and gets no category, and every later
        // position shifts by one, so position 3 binds categories.get(2).
        if (position == 0 && promos != null && !promos.isEmpty()) {
            holder.bind(null, promos, filters);
        } else {
            holder.bind(promos != null && !promos.isEmpty() ?
                            categories.get(position - 1) : categories.get(position),
                    promos, filters);
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the id handed out by getItemViewType, which ViewType.getById turns back into
        // the enum that supplies the layout and the holder.
        ViewType type = ViewType.getById(viewType);
        return type.getViewHolder(this, LayoutInflater.from(context).inflate(type.layoutRes, parent, false), listener);
    }

    @Override
    public int getItemCount() {
        // The promo row adds one row only when promos is non-empty: 5 categories plus promos give
        // 6 rows, and 5 categories with no promos give 5.
        if (categories == null) {
            return promos != null && !promos.isEmpty() ? 1 : 0;
        } else {
            return promos != null && !promos.isEmpty() ? categories.size() + 1 : categories.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in line with onBindViewHolder, because the same non-empty promo check decides
        // whether position 0 is the promo row.
        return position == 0 && promos != null && !promos.isEmpty() ? ViewType.PROMO.id : ViewType.CATEGORY.id;
    }

    public void setData(List<MenuCategory> categories, List<PromoItem> promos, StoreBase filters, Boolean isTree) {
        // categories must be non-null because filterEmpty iterates it, while a null or empty
        // promos leaves out the promo row. notifyDataSetChanged then rebinds every row against the
        // new lists.
        this.categories = filterEmpty(categories, isTree);
        this.promos = promos;
        this.filters = filters;
        this.promoAdapter = new PromoAdapter(promos, analytics::onFilterChanged);
        notifyDataSetChanged();
    }

    enum ViewType {
        /**
         * PROMO spans 2 grid columns and builds a PromoViewHolder, which needs the adapter for its
         * PromoAdapter. CATEGORY spans 1 and builds a CategoryViewHolder wired to the presenter.
         * Layout ids are read from the application component when the enum is first loaded.
         */
        PROMO(Application.getComponent().getRestaurantLayouts().getPromosLayout(), 2) {
            @Override
            MenuViewHolder getViewHolder(MenuAdapter2 adapter, View v, StoreMenuPresenter listener) {
                return new PromoViewHolder(adapter, v);
            }
        },
        CATEGORY(Application.getComponent().getRestaurantLayouts().getMenuCategoryLayout(), 1) {
            @Override
            MenuViewHolder getViewHolder(MenuAdapter2 adapter, View v, StoreMenuPresenter listener) {
                return new CategoryViewHolder(v, listener);
            }
        };


        ViewType(int layoutRes, int spanSize) {
            this.spanSize = spanSize;
            // Ids follow declaration order starting at 0, so PROMO gets 0 and CATEGORY gets 1.
            this.id = IdCounter.nextId++;
            this.layoutRes = layoutRes;
        }

        public final int spanSize;
        public int id;
        private final int layoutRes;

        abstract MenuViewHolder getViewHolder(MenuAdapter2 adapter, View v, StoreMenuPresenter listener);

        // Holds the counter outside the enum, whose constructor cannot use the enum's own static fields
        private static class IdCounter {
            public static int nextId;
        }

        /**
         * Linear search over the constants; an id that matches neither yields null.
         */
        public static ViewType getById(int viewType) {
            for (ViewType e : values()) {
                if (viewType == e.id) {
                    return e;
                }
            }
            return null;
        }
    }

    private class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Span size follows the row's view type, so the promo row takes 2 spans and each
            // category takes 1.
            return ViewType.getById(getItemViewType(position)).spanSize;
        }
    }

    public static abstract class MenuViewHolder extends BaseViewHolder {
        MenuViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(MenuCategory category, List<PromoItem> promos, StoreBase filters);
    }

    public static class CategoryViewHolder extends MenuViewHolder {
        TextView label;
        ImageView image;
        TextView placeholderText;
        private MenuCategory item;

        @Override
        protected void onInitView() {
            label = (TextView) findView(R.id.category_Label);
            image = (ImageView) findView(R.id.category_Image);
            placeholderText = (TextView) findView(R.id.category_placeholderText);
        }

        CategoryViewHolder(View itemView, StoreMenuPresenter listener) {
            super(itemView);
            // The click reads the item field when it happens, so it passes whichever category was
            // bound last.
            itemView.setOnClickListener(v -> listener.setSelectedStore(item));
        }

        @Override
        public void bind(MenuCategory item, List<PromoItem> promos, StoreBase filters) {
            this.item = item;
            label.setText(item.name);
            // The placeholder shows the first character of the name, or nothing when the name is
            // null or empty.
            String name = TextUtils.isEmpty(item.name) ? "" : item.name.substring(0, 1);
            placeholderText.setText(name);
            // Both branches load the same image. The second one first makes the placeholder
            // visible again, because a recycled view may still show the previous category's
            // bitmap. With no image id, the pending load is cancelled and the old drawable cleared.
            if (image.getDrawable() == null || !(image.getDrawable() instanceof BitmapDrawable)) {
                RequestCreator creator;
                if (item.image != null && item.image.imageId != null) {
                    // Requests the image with size argument 160 and transparent placeholder and
                    // error images; PlaceholderTarget is given the letter view.
                    creator = ImageLoader.loadCropped(item.image.imageId, 160, true);
                    creator.placeholder(R.color.transparent);
                    creator.error(R.color.transparent);
                    creator.into(image, new PlaceholderTarget(placeholderText));
                } else {
                    ImageLoader.getPicasso().cancelRequest(image);
                    image.setImageDrawable(null);
                }
            } else {
                placeholderText.setVisibility(View.VISIBLE);
                RequestCreator creator;
                if (item.image != null && item.image.imageId != null) {
                    creator = ImageLoader.loadCropped(item.image.imageId, 160, true);
                    creator.placeholder(R.color.transparent);
                    creator.error(R.color.transparent);
                    creator.into(image, new PlaceholderTarget(placeholderText));
                } else {
                    ImageLoader.getPicasso().cancelRequest(image);
                    image.setImageDrawable(null);
                }
            }
        }
    }

    public static class PromoViewHolder extends MenuViewHolder {
        private ViewPager pager;
        private final MenuAdapter2 adapter;
        private AutoScroller autoScroller;

        /**
         * Keeps the outer adapter so that bind can read its current promoAdapter.
         */
        PromoViewHolder(MenuAdapter2 menuAdapter2, View itemView) {
            super(itemView);
            this.adapter = menuAdapter2;
        }

        @Override
        protected void onInitView() {
            pager = (ViewPager) findView(R.id.promo_pager);
        }

        @Override
        public void bind(MenuCategory item, List<PromoItem> promos, StoreBase filters) {
            // The scroller is created on the first bind and reused afterwards. The touch listener
            // reads the field, so touches always act on that one scroller.
            if (autoScroller == null) {
                autoScroller = new AutoScroller(pager);
            }
            // Setup runs only while the pager has no adapter, so a later bind of the same holder
            // leaves the adapter, the touch listener and the current page as they are. The stop
            // call first clears any scroll still pending.
            if (pager.getAdapter() == null) {
                autoScroller.stop();
                pager.setAdapter(adapter.promoAdapter);
                // Every touch event stops auto-scroll. Events other than down and move, such as up
                // or cancel, restart it, but only when there is more than one promo. The promos
                // list checked is the one passed to the bind that set up the pager.
                pager.setOnTouchListener((v, event) -> {
                    autoScroller.stop();
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Touch still in progress: keep auto-scroll stopped
                    } else {
                        // End of touches
                        if (promos.size() > 1) {
                            autoScroller.start();
                        }
                    }
                    // Returning false lets the ViewPager handle the touch as usual.
                    return false;
                });
                if (promos.size() > 1) {
                    autoScroller.start();
                }
                // Jumps without animation to index promos.size() * 100, for example 300 for three
                // promos.
                pager.setCurrentItem(promos.size() * 100, false);
            }
        }

        /**
         * Once started, run fake-drags the pager by one page and reposts itself every
         * AUTO_SCROLL_DELAY_MS, until stop is called or the pager is garbage-collected.
         */
        private static class AutoScroller implements Runnable {
            /**
             * Built with no looper argument, so it posts to the looper of the thread that creates
             * the scroller, which is the thread binding the views.
             */
            private Handler handler = new Handler();
            /**
             * Weak reference, so posted callbacks do not keep the pager alive.
             */
            private final WeakReference<ViewPager> pagerRef;
            /**
             * start sets this flag and stop clears it, so true means a scroll is scheduled, and
             * run does nothing while it is false.
             */
            private boolean paused;

            public AutoScroller(ViewPager pager) {
                pagerRef = new WeakReference<>(pager);
            }

            private void fakeDragPage(ViewPager pager, boolean toLeft) {
                // The drag distance is the pager width minus the padding on the side it moves
                // from. For example, width 1080 with left padding 40 gives 1040 px.
                final int max = pager.getWidth() - (toLeft ? pager.getPaddingLeft() : pager.getPaddingRight());
                final ValueAnimator animator = ValueAnimator.ofInt(0, max);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                    // A cancelled animation ends the drag at once, so the pager leaves fake-drag
                    // mode.
                    @Override public void onAnimationCancel(Animator animation) { pager.endFakeDrag(); }
                    @Override public void onAnimationEnd(Animator animation) {
                        // endFakeDrag throws when no fake drag is in progress, hence the check,
                        // and any failure stops auto-scroll.
                        if (pager.isFakeDragging()) {
                            try {
                                pager.endFakeDrag();
                            } catch (Exception e) {
                                stop();
                            }
                        }
                    }
                });
                animator.setInterpolator(new AccelerateInterpolator());
                final ViewPager finalPager = pager;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    private int lastValue = 0;
                    @Override public void onAnimationUpdate(ValueAnimator animator) {
                        final int val = (Integer) animator.getAnimatedValue();
                        // Animated values are running totals, so each update turns them into a
                        // step. For example, values 0, 300, 700 and 1040 give steps 300, 400 and
                        // 340.
                        final int delta = val - lastValue;
                        lastValue = val;
                        // Skips the step if the drag has already ended, or if the pager has no
                        // children while it is on item 0.
                        if (finalPager.isFakeDragging()
                                && (finalPager.getChildCount() != 0 || finalPager.getCurrentItem() != 0)) {
                            try {
                                // A negative offset, used when toLeft is true, pulls the content
                                // left and moves toward the next page; a failed drag stops
                                // auto-scroll.
                                finalPager.fakeDragBy(delta * (toLeft ? -1 : 1));
                            } catch (Exception e) {
                                stop();
                            }
                        }
                    }
                });
                // At 300 ms the drag finishes well inside the 3000 ms repeat delay, so two drags
                // do not overlap.
                animator.setDuration(ANIMATION_DURATION_MS);
                // beginFakeDrag must come before the animator starts, so the first update already
                // finds the pager in fake-drag mode.
                pager.beginFakeDrag();
                animator.start();
            }

            public void start() {
                // A second start while running is ignored, so the pending 3000 ms timer is not
                // reset.
                if (paused) return;
                paused = true;
                // Removing first keeps at most one pending post of this runnable.
                handler.removeCallbacks(this);
                handler.postDelayed(this, AUTO_SCROLL_DELAY_MS);
            }

            public void stop() {
                // Stopping cancels only the next post; a drag animation already under way runs to
                // its end.
                if (!paused) return;
                paused = false;
                handler.removeCallbacks(this);
            }

            @Override
            public void run() {
                // A post that runs after stop does nothing and is not reposted.
                if (!paused) {
                    return;
                }

                // Once the pager has been collected the runnable stops reposting, which ends the
                // loop.
                final ViewPager pager = pagerRef.get();
                if (pager != null) {
                    fakeDragPage(pager, true);
                    handler.postDelayed(this, AUTO_SCROLL_DELAY_MS); // Repeat
                }
            }
        }
    }
}
