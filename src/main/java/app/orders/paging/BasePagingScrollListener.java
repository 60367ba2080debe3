/*
 * Asks for another page when the end of a list laid out by a LinearLayoutManager comes into view.
 * Subclasses supply the loading and last-page flags that hold requests back, and the loadNextPage
 * action.
 */
package app.orders.paging;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BasePagingScrollListener extends RecyclerView.OnScrollListener {
    LinearLayoutManager layoutManager;

    public BasePagingScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        final int visibleItemCount = layoutManager.getChildCount();
        final int totalItemCount = layoutManager.getItemCount();
        final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Request the next page once the end of the list is visible
        if (!isLoading() && !isLastPage()) {
            // With 10 items, first visible position 4 and 6 children on screen, 4 + 6 >= 10, so
            // the next page is requested. When nothing is laid out, the first visible position is
            // -1 and the request is blocked.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                loadNextPage();
            }
        }
    }

    protected abstract void loadNextPage();

    public abstract boolean isLoading();

    public abstract boolean isLastPage();
}
