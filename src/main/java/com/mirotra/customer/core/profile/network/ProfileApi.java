/*
 * Declares the Retrofit HTTP endpoints under the "Profile/" path for the signed-in customer. They
 * cover the profile itself, order history, points, addresses, contacts and their confirmation, the
 * avatar and the push token. Each method only builds a Call, which sends nothing until it is
 * executed or enqueued. Every method takes the session token as an "Auth" header, which
 * ProfileRepositoryImpl fills from PosAccount.getToken(). The response wrappers differ from
 * endpoint to endpoint, so callers must unwrap each one according to its own type.
 */
package com.mirotra.customer.core.profile.network;

import app.network.response.ApiResponse;
import app.orders.source.OrderPageCache;

import com.mirotra.customer.core.common.network.response.DataResponse;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.profile.network.model.ConfirmContactRequest;
import com.mirotra.customer.core.profile.network.model.ContactRequest;
import com.mirotra.customer.core.profile.network.model.ContactUpdateRequest;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.profile.network.model.PushTokenRequest;
import com.mirotra.customer.core.profile.network.response.ProfileAddressCall;
import com.mirotra.customer.core.profile.network.response.ProfileContactCall;
import com.mirotra.customer.core.profile.network.response.ProfileDataCall;
import com.mirotra.customer.core.profile.network.response.ProfileStoreCall;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ProfileApi {

    @GET("Profile/Get")
    Call<ProfileDataCall> getProfile(@Header("Auth") String token);

    @GET("Profile/GetHistory")
    Call<OrderPageCache> getHistory(@Query("offset") Integer offset, @Query("count") Integer count, @Header("Auth") String token);

    @GET("Profile/GetPoints")
    Call<DataResponse<Integer>> getPoints(@Query("tenantId") String tenantId, @Header("Auth") String token);

    @POST("Profile/UpdateAddress")
    Call<ProfileAddressCall> updateAddress(@Body Address address, @Header("Auth") String token);

    @POST("Profile/DeleteAddress")
    Call<ApiResponse> deleteAddress(@Query("addressId") String addressId,  @Header("Auth") String token);

    @POST("Profile/AddAddress")
    Call<ProfileAddressCall> addAddress(@Body Address address, @Header("Auth") String token);

    @POST("Profile/DeleteContact")
    Call<ProfileContactCall> deleteContact(@Body ContactRequest contact, @Header("Auth") String token);

    @POST("Profile/UpdateContact")
    Call<ApiResponse> updateContact(@Body ContactUpdateRequest request, @Header("Auth") String token);

    @POST("Profile/AddContact")
    Call<ApiResponse> addContact(@Body ContactRequest contact, @Header("Auth") String token);

    @Multipart
    @POST("Profile/UploadAvatar")
    Call<ProfileStoreCall> uploadAvatar(@Part MultipartBody.Part avatar, @Header("Auth") String token);

    /**
     * The response wraps the updated profile, and ProfileRepositoryImpl.updateProfile unwraps it
     * through its result field.
     */
    @POST("Profile/Update")
    Call<ProfileContactCall> updateProfile(@Body Profile profile, @Header("Auth") String token);

    @POST("Profile/ChangeContactForLogin")
    Call<ApiResponse> changeContactForLogin(@Body ContactRequest contactRequest, @Header("Auth") String token);

    @POST("Profile/SendConfirmationCode")
    Call<ApiResponse> sendConfirmationCode(@Body ContactRequest contact,  @Header("Auth") String token);

    @POST("Profile/ConfirmContact")
    Call<ApiResponse> confirmContact(@Body ConfirmContactRequest request, @Header("Auth") String token);

    @POST("Profile/SetPushToken")
    Call<ApiResponse> setPushToken(@Body PushTokenRequest request,@Header("Auth") String token);

}
