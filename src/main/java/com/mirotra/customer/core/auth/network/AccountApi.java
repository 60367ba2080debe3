/*
 * Declares the Retrofit endpoints for the account service. Each path is relative to the Retrofit
 * base URL, and each method returns an unexecuted Call that RetrofitAccountDataSource either
 * enqueues inside an Observable or Single, or wraps with RequestExecutor.toSingle. Request objects
 * go in the body. Calls that need a signed-in user pass the access token in an "Auth" header, and
 * logout and account removal also send the device id as a query parameter. Login, registration,
 * password reset and token refresh carry no Auth header.
 */
package com.mirotra.customer.core.auth.network;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.auth.network.model.BindingRequest;
import com.mirotra.customer.core.auth.network.model.ExternalVerifyRequest;
import com.mirotra.customer.core.auth.network.model.LoginRequest;
import com.mirotra.customer.core.auth.network.model.PasswordResetRequest;
import com.mirotra.customer.core.auth.network.model.PaymentCardRequest;
import com.mirotra.customer.core.auth.network.model.PhoneVerifyRequest;
import com.mirotra.customer.core.auth.network.model.RefreshTokenRequest;
import com.mirotra.customer.core.auth.network.model.RegistrationRequest;
import com.mirotra.customer.core.auth.network.model.ValueBody;
import com.mirotra.customer.core.auth.network.response.AuthTokensResponse;
import com.mirotra.customer.core.auth.network.response.EmptyResponse;
import com.mirotra.customer.core.auth.network.response.RegistrationStatusResponse;
import com.mirotra.customer.core.auth.network.response.TokenRefreshResponse;
import com.mirotra.customer.core.auth.network.response.VoidResponse;
import com.mirotra.customer.core.payment.network.model.BindingResponse;
import com.mirotra.customer.core.payment.network.model.BindingsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountApi {

    /**
     * Returns the token pair that RetrofitAccountDataSource checks with hasTokens before it
     * reports success.
     */
    @POST("Account/Login")
    Call<AuthTokensResponse> login(@Body LoginRequest loginRequest);

    /**
     * Looks up a customer by phone number without authentication; the phone goes in the query
     * string.
     */
    @GET("Account/GetCustomerInfo")
    Call<RegistrationStatusResponse> getCustomerInfo(@Query("phone") String phone);

    @POST("Account/Register")
    Call<VoidResponse> register(@Body RegistrationRequest registerRequest);

    @POST("Account/ExternalLogin")
    Call<AuthTokensResponse> externalLogin(@Body ExternalVerifyRequest verifyRequest);

    @POST("Account/ExternalRegister")
    Call<VoidResponse> externalRegister(@Body PhoneVerifyRequest phoneVerifyRequest);

    @POST("Account/ForgotPassword")
    Call<ApiResponse> forgotPassword(@Body ValueBody request);

    @POST("Account/ConfirmForgotPassword")
    Call<ApiResponse> confirmForgotPassword(@Body PasswordResetRequest request);

    @POST("Account/RemoveAccount")
    Call<ApiResponse> removeAccount(@Query("deviceId") String deviceId, @Header("Auth") String token);

    @POST("Account/Logout")
    Call<EmptyResponse> logout(@Query("deviceId") String deviceId, @Header("Auth") String token);

    /**
     * The refresh token travels in the body because there may be no valid access token to put in
     * the Auth header.
     */
    @POST("Account/RefreshToken")
    Call<TokenRefreshResponse> refreshToken(@Body RefreshTokenRequest refreshTokenRequest);

    /**
     * Bindings are scoped to a store through the storeId query parameter.
     */
    @GET("Account/GetPaymentProcessorBindings")
    Call<BindingsResponse> getBindings(@Query("storeId") String storeId, @Header("Auth") String token);

    @POST("Account/CreatePaymentProcessorBinding")
    Call<BindingResponse> createPaymentBinding(@Body PaymentCardRequest request, @Header("Auth") String token);

    @POST("Account/DeletePaymentProcessorBinding")
    Call<ApiResponse> deleteBinding(@Body BindingRequest request, @Header("Auth") String token);
}
