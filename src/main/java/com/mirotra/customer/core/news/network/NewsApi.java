/*
 * Retrofit GET endpoints for news: the whole list, taking no parameters, and one item's details,
 * looked up by the newsId query parameter.
 */
package com.mirotra.customer.core.news.network;

import com.mirotra.customer.core.news.network.response.NewsDetailsResponse;
import com.mirotra.customer.core.news.network.response.NewsListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsApi {

    @GET("global/GetNewsList")
    Call<NewsListResponse> getNews();

    @GET("global/GetNews")
    Call<NewsDetailsResponse> getNewsDetails(@Query("newsId") String newsId);
}
