/*
 * Retrofit endpoint that POSTs a MessageListRequest as the JSON body to events/GetFiltered. It
 * sends the caller's token in the Auth header and returns a MessagesResponse call.
 */
package com.mirotra.customer.core.messages.network;

import com.mirotra.customer.core.messages.network.model.MessageListRequest;
import com.mirotra.customer.core.messages.network.response.MessagesResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MessagesApi
{
    @POST("events/GetFiltered")
    Call<MessagesResponse> getFilteredMessages(@Body MessageListRequest request, @Header("Auth") String authHeader);
}
