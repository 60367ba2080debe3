/*
 * Holds the offset, loading and last-page state for pages of PAGE_SIZE items and forwards each
 * load request to a callback. The owner sets the flags from its responses and rolls the offset
 * back on failure.
 */
package app.orders.paging;

import androidx.recyclerview.widget.LinearLayoutManager;

import rx.functions.Action0;

public class PagingScrollListener extends BasePagingScrollListener {

    public static final int PAGE_SIZE = 10;

    private boolean loading;
    private boolean lastPage;
    private int offset;
    private final Action0 loadMoreCallback;

    public PagingScrollListener(LinearLayoutManager layoutManager, final Action0 loadMoreCallback) {
        super(layoutManager);
        offset = 0;
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public boolean isLastPage() {
        return lastPage;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void loadNextPage() {
        // The offset is advanced before the callback so the callback reads the start of the new
        // page; rollbackOffset undoes this step.
        offset += PAGE_SIZE;
        loadMoreCallback.call();
    }

    public int getOffset() {
        return offset;
    }

    public void rollbackOffset() {
        offset -= PAGE_SIZE;
    }

    /**
     * Returns the state to the first page, with no page loading and paging enabled.
     */
    public void reset() {
        offset = 0;
        lastPage = false;
        loading = false;
    }

    public void setLastPage(final boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setLoading(final boolean loading) {
        this.loading = loading;
    }


}
