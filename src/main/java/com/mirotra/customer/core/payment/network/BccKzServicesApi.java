/*
 * Retrofit contract that POSTs the given fields, form-url-encoded, to an absolute URL supplied on
 * each call rather than a fixed path.
 */
package com.mirotra.customer.core.payment.network;

import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface BccKzServicesApi {

    @FormUrlEncoded
    @POST()
    public Call<ResponseBody> getForm(@Url String url, @FieldMap Map<String, String> fields);
}
