/*
 * Implements NewsService by giving RequestExecutor.execute a lambda that builds the matching
 * NewsApi call, then returning the Single it produces. The API is looked up through ApiLocator
 * inside each lambda, and no auth token is sent.
 */
package com.mirotra.customer.core.news.network;

import app.common.utils.ApiLocator;

import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.news.network.response.NewsDetailsResponse;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import rx.Single;

public class NewsServiceImpl implements NewsService {
    @Override
    public Single<NewsListResponse> getNews() {
        return RequestExecutor.execute(() -> ApiLocator.getNewsApi().getNews());
    }

    @Override
    public Single<NewsDetailsResponse> getNewsDetails(String newsId) {
        return RequestExecutor.execute(() -> ApiLocator.getNewsApi().getNewsDetails(newsId));
    }
}
