/*
 * Feeds a positional paged list of news items from one API request. loadInitial sends the request
 * and reports the items, a start position and an optional total. loadRange only updates the
 * network state. Both set a retry action on failure and clear it on success. Progress goes out
 * through the inherited initialState and networkState values. Factory makes a new source on each
 * create and publishes it.
 */
package app.news.paging;

import app.paging.PagingDataSource;

import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.news.network.NewsApi;
import com.mirotra.customer.core.news.network.model.NewsListItem;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import java.util.ArrayList;
import java.util.List;

public class NewsPagingSource extends PagingDataSource<NewsListItem>
{
	private final NewsApi api;

	public NewsPagingSource(NewsApi api)
	{
		this.api = api;
	}

	/**
	 * With initState false the request runs and one of the two callbacks fires. With true no
	 * request is made, neither callback runs, and only networkState becomes SUCCESS.
	 */
	private void loadNews(boolean initState, RequestExecutor.SuccessCallback<NewsListResponse> onSuccess, RequestExecutor.ErrorCallback onError)
	{
		if (!initState) // load on firstPage
		{
			RequestExecutor.execute(api.getNews(), onSuccess, onError);
		}
		else
		{
			networkState.postValue(NetworkState.SUCCESS);
		}
	}

	@Override
	public void loadInitial(PositionalDataSource.LoadInitialParams params, PositionalDataSource.LoadInitialCallback<NewsListItem> callback)
	{
		// Despite the variable name, this value is the requested start position, and it is
		// reported as the position of the first item.
		final int pageSize = params.requestedStartPosition;

		initialState.postValue(NetworkState.RUNNING);

		// The initial load always sends the request, whatever params.placeholdersEnabled is.
		loadNews(false, (page) -> {
			retryAction = null;
			List<NewsListItem> items;

			if (page.result.results != null)
			{
				items = page.result.results;
			}
			else
			{
				items = new ArrayList<>();
			}

			// Without a total the two-argument onResult leaves the list size open. With a total,
			// for example 40, the list is told it has 40 positions.
			if (page.result.total == null)
			{
				callback.onResult(items, pageSize);
			}
			else
			{
				callback.onResult(items, pageSize, page.result.total);
			}

			initialState.postValue(NetworkState.SUCCESS);
		}, error -> {
			// Captures the same params and callback so that a retry repeats exactly this load.
			retryAction = () -> loadInitial(params, callback);

			NetworkState networkState = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getText());
			initialState.postValue(networkState);
		});
	}

	@Override
	public void loadRange(PositionalDataSource.LoadRangeParams params, PositionalDataSource.LoadRangeCallback<NewsListItem> callback)
	{
		networkState.postValue(NetworkState.RUNNING);
		loadNews(true, (page) -> {
			retryAction = null;
			List<NewsListItem> items;
			if (page.result.results != null)
			{
				items = page.result.results;
			}
			else
			{
				items = new ArrayList<>();
			}

			callback.onResult(items);
			networkState.postValue(NetworkState.SUCCESS);
		}, error -> {
			retryAction = () -> loadRange(params, callback);

			NetworkState networkState = NetworkState.failed(ApiHelper.toErrorMessage(error, Application.getInstance()).getText());
			// Qualified because the local networkState above shadows the inherited field.
			NewsPagingSource.this.networkState.postValue(networkState);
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
		public DataSource<Integer, NewsListItem> create()
		{
			NewsPagingSource source = new NewsPagingSource(api);
			// postValue delivers on the main thread later, so observers may see the new source
			// after create has returned.
			sourceLiveData.postValue(source);
			return source;
		}
	}
}
