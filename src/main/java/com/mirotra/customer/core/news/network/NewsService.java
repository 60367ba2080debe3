package com.mirotra.customer.core.news.network;

import com.mirotra.customer.core.news.network.response.NewsDetailsResponse;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import rx.Single;

/**
 * News calls are exposed as Single results that wrap the Retrofit calls.
 */
public interface NewsService {
    Single<NewsListResponse> getNews();

    Single<NewsDetailsResponse> getNewsDetails(String newsId);
}
