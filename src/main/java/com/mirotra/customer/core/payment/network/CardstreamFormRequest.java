package com.mirotra.customer.core.payment.network;

import app.client.main.core.common.util.ApiLocator;

import com.mirotra.customer.core.common.network.ResponseCallback;

import g.j0;

import i.i_2;

import java.util.Map;

import retrofit2.Call;

public class CardstreamFormRequest {

    /**
     * Builds a deferred single; the HTTP call is created and enqueued only when it is subscribed.
     */
    public i_2<j0> requestForm(String url, Map<String, String> fields) {

        return i_2.c(singleSubscriber -> {

            Call<j0> call = ApiLocator.getCardstreamApi().getForm(url, fields);

            // Success and error of the callback are routed to the subscriber, so the single ends
            // exactly once.
            ResponseCallback<j0> requestCallback = new ResponseCallback<>(singleSubscriber::e, singleSubscriber::c);

            call.enqueue(requestCallback);
        });
    }
}
