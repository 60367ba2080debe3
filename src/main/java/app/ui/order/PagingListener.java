/*
 * Moves a paging offset forward by PAGE_SIZE each time the base scroll listener asks for the next
 * page, then calls the supplied callback so the caller can load rows starting at getOffset(). The
 * caller sets the loading and end-reached flags, can move back one page with decreaseOffset, and
 * uses reset to return to offset 0 with both flags cleared.
 */
package app.ui.order;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.orders.paging.BasePagingScrollListener;

import rx.functions.Action0;

public class PagingListener extends BasePagingScrollListener {

    public static final int PAGE_SIZE = 10;

    private final Action0 loadMoreCallback;

    private int currentOffset = 0;
    private boolean endReached;
    private boolean loading;

    public PagingListener(LinearLayoutManager layoutManager, Action0 loadMoreCallback) {
        super(layoutManager);
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public boolean isLastPage() {
        return loading;
    }

    @Override
    public boolean isLoading() {
        return endReached;
    }

    @Override
    public void loadNextPage() {
        // The offset moves before the callback runs, so the callback reads the new value: the
        // first call moves it from 0 to 10.
        currentOffset += PAGE_SIZE;
        loadMoreCallback.call();
    }

    public int getOffset() {
        return currentOffset;
    }

    public void decreaseOffset() {
        // No lower bound: calling this at offset 0 gives -10.
        currentOffset -= PAGE_SIZE;
    }

    public void reset() {
        currentOffset = 0;
        loading = false;
        this.endReached = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEndReached(boolean value) {
        endReached = value;
    }
}
