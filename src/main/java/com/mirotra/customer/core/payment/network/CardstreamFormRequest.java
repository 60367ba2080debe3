/*
 * Wraps one form-encoded POST through the Cardstream API in an rx Single. Nothing is sent until
 * someone subscribes, and each subscription builds and enqueues its own call.
 */
package com.mirotra.customer.core.payment.network;

import app.common.utils.ApiLocator;

import com.mirotra.customer.core.common.network.ResponseCallback;

import okhttp3.ResponseBody;

import rx.Single;

import java.util.Map;

import retrofit2.Call;

public class CardstreamFormRequest {

    public Single<ResponseBody> requestForm(String url, Map<String, String> fields) {

        return Single.create(singleSubscriber -> {

            Call<ResponseBody> call = ApiLocator.getCardstreamServicesApi().getForm(url, fields);

            // The response or failure reaches the subscriber through ResponseCallback, which is
            // given the subscriber's onSuccess and onError.
            ResponseCallback<ResponseBody> requestCallback = new ResponseCallback<>(singleSubscriber::onSuccess, singleSubscriber::onError);

            call.enqueue(requestCallback);
        });
    }
}
