/*
 * Keeps paging state for a list laid out by a LinearLayoutManager: an item offset, plus loading
 * and last-page flags that the overrides report. loadNextPage advances the offset one page and
 * runs the callback, rewind steps it back one page, and reset clears everything. The flags change
 * only through the setters, reset or the restoring constructor.
 */
package app.filter.view;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.orders.paging.BasePagingScrollListener;

import rx.functions.Action0;

public class PagingScrollListener extends BasePagingScrollListener {
    public static final int PAGE_SIZE = 20;

    private final Action0 callback;
    public final int pageSize;

    private int offset = 0;
    private boolean loading;
    private boolean lastPage;

    public PagingScrollListener(LinearLayoutManager layout, Action0 callback, int pageSizeScale) {
        super(layout);
        this.callback = callback;
        // Uses integer arithmetic: scale 1 gives 1 + 20 = 21, scale 2 gives 2 + 10 = 12, and scale
        // 0 throws ArithmeticException.
        this.pageSize = pageSizeScale * 1 + PAGE_SIZE / pageSizeScale;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isLastPage() {
        return lastPage;
    }

    @Override
    public void loadNextPage() {
        // The offset moves before the callback runs, so the callback sees the new value through
        // getOffset. Starting from 0 with page size 21, it reads 21.
        offset += pageSize;
        callback.call();
    }

    public int getOffset() {
        return offset;
    }

    public void rewind() {
        // Reverses one loadNextPage step by subtracting the same pageSize.
        offset -= pageSize;
    }

    public void reset() {
        offset = 0;
        loading = false;
        lastPage = false;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Restores a saved offset and flags, using the same page-size formula as the first
     * constructor.
     */
    public PagingScrollListener(LinearLayoutManager layout, Action0 callback, int pageSizeScale, int offset, boolean loading, boolean lastPage) {
        super(layout);
        this.callback = callback;
        this.pageSize = pageSizeScale * 1 + PAGE_SIZE / pageSizeScale;
        this.offset = offset;
        this.loading = loading;
        this.lastPage = lastPage;
    }
}
