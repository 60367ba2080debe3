package com.mirotra.customer.core.news.network;

import com.app.client.core.data.network.ApiProvider;

import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.news.network.response.NewsDetailsResponse;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import i.i_2;

public class NewsServiceImpl implements NewsService {
    @Override
    public i_2<NewsListResponse> getNews() {
        // The call is built lazily inside the lambda, so RequestExecutor decides when it runs.
        return RequestExecutor.execute(() -> ApiProvider.newsApi().getNews());
    }

    @Override
    public i_2<NewsDetailsResponse> getNewsDetails(String newsId) {
        return RequestExecutor.execute(() -> ApiProvider.newsApi().getNewsDetails(newsId));
    }
}
