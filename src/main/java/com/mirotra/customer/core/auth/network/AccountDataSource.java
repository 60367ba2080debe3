/*
 * Defines the account operations that the auth layer consumes as RxJava 1 streams, with
 * RetrofitAccountDataSource as the implementation. Observable-returning methods emit one response
 * and then complete, or fail. Single-returning methods deliver one success or one error. Callers
 * pass only plain values; building requests and attaching the device id and the stored access
 * token are left to the implementation.
 */
package com.mirotra.customer.core.auth.network;

import app.payment.model.CardInfo;

import com.mirotra.customer.core.auth.network.response.AuthTokensResponse;
import com.mirotra.customer.core.auth.network.response.RegistrationStatusResponse;
import com.mirotra.customer.core.auth.network.response.TokenRefreshResponse;
import com.mirotra.customer.core.auth.network.response.VoidResponse;
import com.mirotra.customer.core.payment.network.model.BindingResponse;
import com.mirotra.customer.core.payment.network.model.BindingsResponse;

import app.network.response.ApiResponse;

import rx.Observable;
import rx.Single;

import java.util.Date;

public interface AccountDataSource {

    /**
     * token is the external provider's verification token, sent wrapped in an
     * ExternalVerifyRequest.
     */
    Observable<AuthTokensResponse> externalLogin(String token);

    Single<BindingsResponse> getBindings(String storeId);

    Single<BindingResponse> createPaymentBinding(CardInfo card, String processorApiToken, String storeId);

    Observable<VoidResponse> externalRegister(String type, String verifyToken);

    Observable<ApiResponse> confirmForgotPassword(String email, String verificationCode, String password);

    Observable<AuthTokensResponse> login(String email, String password);

    Observable<ApiResponse> register(String phone, String email, String name, String password, String confirmPassword, Date birthday);

    Single<RegistrationStatusResponse> getCustomerInfo(String phone);

    Observable<ApiResponse> forgotPassword(String email);

    /**
     * Takes no arguments because the implementation reads the device id and the stored access
     * token itself.
     */
    Observable<ApiResponse> logout();

    Single<ApiResponse> removeAccount();

    Observable<TokenRefreshResponse> refreshToken(String refreshToken);

    /**
     * RetrofitAccountDataSource passes the first argument into BindingRequest as its type,
     * together with id and storeId.
     */
    Single<ApiResponse> deleteBinding(String token, String id, String storeId);
}
