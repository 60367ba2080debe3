package com.mirotra.customer.core.news.network;

import com.app.client.core.data.network.ApiProvider;

import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.news.network.response.NewsDetailsResponse;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import rx.Single;

public class NewsServiceImpl implements NewsService {
    @Override
    public Single<NewsListResponse> getNews() {
        // The call is built lazily inside the lambda, so RequestExecutor decides when it runs.
        return RequestExecutor.execute(() -> ApiProvider.newsApi().getNews());
    }

    @Override
    public Single<NewsDetailsResponse> getNewsDetails(String newsId) {
        return RequestExecutor.execute(() -> ApiProvider.newsApi().getNewsDetails(newsId));
    }
}
