package app.news.paging;

import app.paging.PagingDataSource;

import b.r.k;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.news.network.NewsApi;
import com.mirotra.customer.core.news.network.model.NewsListItem;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging source that fetches the whole news list in one request; the initial load fills the list
 * and later appends add nothing.
 */
public class NewsPagingSource extends PagingDataSource<NewsListItem>
{
	private final NewsApi api;

	public NewsPagingSource(NewsApi api)
	{
		this.api = api;
	}

	private void loadNews(boolean initState, RequestExecutor.SuccessCallback<NewsListResponse> onSuccess, RequestExecutor.ErrorCallback onError)
	{
		// The flag is inverted relative to the comment: a false value triggers the network call,
		// while true skips it and only marks the shared network state as succeeded, so the success
		// callback never runs.
		if (!initState) // load on firstPage
		{
			RequestExecutor.execute(api.getNews(), onSuccess, onError);
		}
		else
		{
			networkState.l(NetworkState.SUCCESS);
		}
	}

	@Override
	public void n(k.d_2 params, k.b_2<NewsListItem> callback)
	{
		final int pageSize = params.a;

		initialState.l(NetworkState.RUNNING);

		// Whether a request is sent depends on params.d, so when it is true the initial state
		// stays RUNNING and the callback is never invoked.
		loadNews(params.d, (page) -> {
			// A successful load clears any pending retry so a later retry tap does not repeat a
			// finished request.
			retryAction = null;
			List<NewsListItem> items;

			if (page.data.results != null)
			{
				items = page.data.results;
			}
			else
			{
				// A null result list becomes an empty list so the callback always receives a
				// non-null list.
				items = new ArrayList<>();
			}

			// With no total the callback gets only items and page size; with a total it also gets
			// the count so the list can size itself up front.
			if (page.data.total == null)
			{
				callback.a(items, pageSize);
			}
			else
			{
				callback.b(items, pageSize, page.data.total);
			}

			initialState.l(NetworkState.SUCCESS);
		}, error -> {
			// On failure the same params and callback are kept so a retry repeats this exact
			// initial load.
			retryAction = () -> n(params, callback);

			NetworkState networkState = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getText());
			initialState.l(networkState);
		});
	}

	@Override
	public void o(k.g_2 params, k.e_2<NewsListItem> callback)
	{
		networkState.l(NetworkState.RUNNING);
		// Passes true, so no request is made: appending after the first page always ends with
		// SUCCESS and no items.
		loadNews(true, (page) -> {
			retryAction = null;
			List<NewsListItem> items;
			if (page.data.results != null)
			{
				items = page.data.results;
			}
			else
			{
				items = new ArrayList<>();
			}

			callback.a(items);
			networkState.l(NetworkState.SUCCESS);
		}, error -> {
			retryAction = () -> o(params, callback);

			NetworkState networkState = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getText());
			// Qualified with the outer instance because the local variable above shadows the
			// field.
			NewsPagingSource.this.networkState.l(networkState);
		});
	}

	public static class Factory extends PagingSourceFactory<NewsPagingSource, NewsListItem>
	{

		private final NewsApi api;

		public Factory(NewsApi api)
		{
			this.api = api;
		}

		@Override
		public b.r.d_2<Integer, NewsListItem> a()
		{
			// Each call builds a fresh source and publishes it so observers can reach the current
			// source's state and retry action.
			NewsPagingSource source = new NewsPagingSource(api);
			sourceLiveData.l(source);
			return source;
		}
	}
}
