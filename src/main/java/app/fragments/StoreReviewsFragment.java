/*
 * Lists a store's reviews with paging once the parent fragment, used as a StoreStatusSource, emits
 * store details. Each store emission rebuilds the RecyclerView's layout manager, PagingListener
 * and ReviewListAdapter, then calls loadFirstPage, which fetches the first 10 reviews and attaches
 * the scroll listener; the listener calls loadNextPage for later pages at its current offset.
 * Results are reported to the parent, used as an IndexListener: index 2 is moved on success and
 * removed on failure. Responses that arrive after the view is gone are ignored, except for the
 * next-page error handler.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.Constants;
import app.common.helpers.CollectionUtils;
import app.common.util.LoadingController;
import app.cart.adapter.ReviewListAdapter;
import app.ui.order.PagingListener;
import app.store.status.StoreStatusSource;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.IndexListener;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreReviewsFragment extends BaseFragment {
    private static final String TAG = "StoreReviewsFragment";

    private PagingListener scrollListener;
    private StoreDetails store;

    public static Fragment newInstance() {
        Fragment f = new StoreReviewsFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.store_f_reviews);
        f.setArguments(args);
        return f;
    }

    private LoadingController stateView;

    /**
     * Handed to the adapter as a callback: clears the end flag, then asks the listener to load the
     * next page.
     */
    private void resetPagination() {
        scrollListener.setEndReached(false);
        scrollListener.loadNextPage();
    }

    private StoreStatusSource getParentHost() {
        // The parent must implement StoreStatusSource and, below, IndexListener; a missing parent
        // makes the later calls fail.
        return ((StoreStatusSource) getParentFragment());
    }

    private IndexListener getParentCallbacks() {
        return ((IndexListener) getParentFragment());
    }

    private ReviewListAdapter reviewsAdapter;
    private RecyclerView reviewsList;


    /**
     * Does nothing until a store has arrived and hasView() holds, so the try-again button and
     * reload results are ignored before the first store emission.
     */
    private void loadFirstPage() {
        if (store == null || !hasView()) {
            return;
        }

        stateView.showLoading();

        // The listener is reset and marked as at its end so scrolling cannot request another page
        // while the first one loads.
        scrollListener.reset();
        scrollListener.setEndReached(true);

        Application.getComponent().getStoreRepository().fetchStoreFeedback(store.storeId, 0, 10)
            .subscribe(r -> {
                if (hasView()) {
                    scrollListener.setEndReached(false);
                    boolean endReached;
                    // Fewer than 10 reviews, or none, means no further pages; for example 7
                    // reviews sets endReached true, which hides the footer loading indicator.
                    if ((r.reviews == null) || (r.reviews.size() < 10)) {
                        endReached = true;
                    } else{
                        endReached = false;
                    }
                    reviewsAdapter.setHeaderAndReviews(r.reviews, store, r.summary);
                    // endReached goes to setLoading and its negation to the loading indicator, so
                    // only a full page of 10 keeps the footer visible.
                    scrollListener.setLoading(endReached);
                    reviewsAdapter.setLoadingIndicator(!endReached);
                    // Removing before adding keeps exactly one registration of the listener
                    // however many times the first page reloads.
                    reviewsList.removeOnScrollListener(scrollListener);
                    reviewsList.addOnScrollListener(scrollListener);
                    if(CollectionUtils.isEmpty(r.reviews)) {
                        stateView.showEmpty();
                    }
                    else {
                        stateView.showContent();
                    }
                    // Reports success for index 2 to the parent; the error path below removes it
                    // instead.
                    getParentCallbacks().onIndexMoved(2);
                }
            }, e -> {
                if (hasView()) {
                    getParentCallbacks().onIndexRemoved(2);
                    stateView.showError();
                    errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
                }
            });
    }

    /**
     * Runs only from the PagingListener, which exists only after a store has arrived, so store is
     * set here.
     */
    private void loadNextPage() {
        reviewsAdapter.setHeaderLoaded(false);
        scrollListener.setEndReached(true);
        // The offset comes from the listener, and setEndReached(true) above blocks duplicate page
        // requests while this one runs.
        Application.getComponent().getStoreRepository().fetchStoreFeedback(store.storeId, scrollListener.getOffset(), 10)
            .subscribe(r -> {
                if (getView() == null) {
                    return;
                }
                reviewsAdapter.setLoadingIndicator(false);
                reviewsAdapter.appendReviews(r.reviews);
                scrollListener.setEndReached(false);
                // Same rule as the first page: a page with fewer than 10 reviews, or none, ends
                // paging.
                boolean endReached = (r.reviews == null) || (r.reviews.size() < 10);
                scrollListener.setLoading(endReached);
                reviewsAdapter.setHeaderLoaded(false);
                reviewsAdapter.setLoadingIndicator(!endReached);

            }, e -> {
                // The listener's offset is stepped back on failure so the next request asks for
                // the same page again; this handler does not check for a view.
                scrollListener.decreaseOffset();
                reviewsAdapter.setHeaderLoaded(true);
            });
    }


    private TextView errorLabel;

    @Override
    protected void onViewReady(View v) {
        errorLabel = (TextView) findView(R.id.error_label);
        final TextView labelEmpty = (TextView) findView(R.id.empty_ui);
        labelEmpty.setText(R.string.reviews_empty_placeholder);
        setOnClickListener(R.id.try_again_button, v1 -> {
            loadFirstPage();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only successful results with the reload request code reload the list.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == Constants.RELOAD_REQUEST_CODE) {
            loadFirstPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stateView = new LoadingController.StateLayoutBuilder()
            .setLoadingView(view.findViewById(R.id.loading_ui))
            .setContentView(view.findViewById(R.id.restaurantReviewsList))
            .setErrorView(view.findViewById(R.id.error_ui))
            .setEmptyView(view.findViewById(R.id.empty_ui))
            .setInAnimation(R.anim.new_fade_in)
            .setOutAnimation(R.anim.new_fade_out)
            .build();

        // Store details are observed on the computation scheduler and delivered on the main
        // thread, because the handler builds views and starts a load.
        viewDisposables.add(
                getParentHost().observeStore()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                        store = r;
                        // The list and its helpers are rebuilt for each store emission, so a new
                        // store starts from an empty adapter and fresh paging.
                        reviewsList = (RecyclerView) view.findViewById(R.id.restaurantReviewsList);
                        // improves performance
                        reviewsList.setHasFixedSize(true);

                        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                        reviewsList.setItemAnimator(itemAnimator);

                        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                        reviewsList.setLayoutManager(layoutManager);
                        // The previous listener is detached before being replaced so it cannot
                        // call loadNextPage after the new adapter is set.
                        if (scrollListener != null) {
                            reviewsList.removeOnScrollListener(scrollListener);
                        }
                        scrollListener = new PagingListener(layoutManager, () -> loadNextPage());
                        reviewsAdapter = new ReviewListAdapter(getActivity(), () -> resetPagination());
                        reviewsList.setAdapter(reviewsAdapter);
                        loadFirstPage();
                    }, e -> {
                        // A failure in the store stream gets the same handling as a failed first
                        // page.
                        if (hasView()) {
                            getParentCallbacks().onIndexRemoved(2);
                            stateView.showError();
                            errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
                        }
                    }));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
