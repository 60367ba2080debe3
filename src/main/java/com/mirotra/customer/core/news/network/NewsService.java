package com.mirotra.customer.core.news.network;

import com.mirotra.customer.core.news.network.response.NewsDetailsResponse;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import i.i_2;

/**
 * News calls are exposed as i_2 results that wrap the Retrofit calls.
 */
public interface NewsService {
    i_2<NewsListResponse> getNews();

    i_2<NewsDetailsResponse> getNewsDetails(String newsId);
}
