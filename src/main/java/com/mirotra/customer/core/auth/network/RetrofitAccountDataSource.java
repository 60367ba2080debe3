/*
 * Implements AccountDataSource by turning each AccountApi Call into an RxJava 1 stream.
 * Observable-based methods use Observable.create and enqueue the Call with a RequestExecutor that
 * takes a success callback and an error callback. On success they emit the single response and
 * complete; on failure they forward the throwable. Because of Observable.create, nothing is sent
 * until a subscription happens, and each new subscription sends a new request. Single-based
 * methods hand RequestExecutor.toSingle a supplier that builds the Call. Authenticated calls read
 * PosAccount.getToken() when the Call is built, so they use the token current at that moment.
 * Login and registration also log sign-in and sign-up events to Analytics.
 */
package com.mirotra.customer.core.auth.network;

import app.analytics.Analytics;
import app.common.utils.ApiLocator;
import app.payment.model.CardInfo;
import app.network.response.ApiResponse;

import com.mirotra.customer.core.auth.PosAccount;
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
import com.mirotra.customer.core.auth.network.response.RegistrationStatusResponse;
import com.mirotra.customer.core.auth.network.response.TokenRefreshResponse;
import com.mirotra.customer.core.auth.network.response.VoidResponse;
import com.mirotra.customer.core.auth.network.errors.InvalidLoginResponseError;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.payment.network.model.BindingResponse;
import com.mirotra.customer.core.payment.network.model.BindingsResponse;

import rx.Observable;
import rx.Single;

import java.util.Date;

public class RetrofitAccountDataSource implements AccountDataSource {

    /**
     * Emits the token response as received; unlike login, it does not check hasTokens or log
     * analytics.
     */
    @Override
    public Observable<AuthTokensResponse> externalLogin(final String token) {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().externalLogin(new ExternalVerifyRequest(token))
                        .enqueue(new RequestExecutor<>(
                                response -> {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                },
                                subscriber::onError)));
    }

    @Override
    public Single<BindingsResponse> getBindings(String storeId) {
        // The Call is built inside the supplier, so the access token is read only when
        // RequestExecutor invokes it, not when getBindings is called.
        return RequestExecutor.toSingle(() -> ApiLocator.getAccountApi().getBindings(storeId, PosAccount.getToken()));
    }

    @Override
    public Single<BindingResponse> createPaymentBinding(final CardInfo card, final String processorApiToken, final String storeId) {
        return RequestExecutor.toSingle(() -> ApiLocator.getAccountApi().createPaymentBinding(new PaymentCardRequest(card, processorApiToken, storeId), PosAccount.getToken()));
    }

    @Override
    public Observable<VoidResponse> externalRegister(final String type, final String verifyToken) {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().externalRegister(new PhoneVerifyRequest(type, verifyToken)).enqueue(new RequestExecutor<>(
                        response -> {
                            // The sign-up is logged before the response is emitted, and only on
                            // success.
                            Analytics.logSignUp(Analytics.LoginMethod.FACEBOOK);
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        },
                        subscriber::onError)));
    }

    @Override
    public Observable<ApiResponse> confirmForgotPassword(final String email, final String verificationCode, final String password) {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().confirmForgotPassword(new PasswordResetRequest(email, verificationCode, password)).enqueue(new RequestExecutor<>(
                        result -> {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        },
                        subscriber::onError
                )));
    }

    /**
     * Exactly one Analytics.logSignIn call happens on every path: true only when both tokens are
     * present, false for a missing token or a transport error.
     */
    @Override
    public Observable<AuthTokensResponse> login(final String username, final String password) {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().login(new LoginRequest(username, password)).enqueue(new RequestExecutor<>(
                        authResponse -> {
                    // A transport-level success without both tokens is still reported as
                    // InvalidLoginResponseError and counted as a failed login.
                    if (authResponse.hasTokens()) {
                        Analytics.logSignIn(true);
                        subscriber.onNext(authResponse);
                        subscriber.onCompleted();
                    } else {
                        Analytics.logSignIn(false);
                        subscriber.onError(new InvalidLoginResponseError());
                    }
                }, throwable -> {
                    // The original throwable is passed on unchanged after the failure is logged.
                    Analytics.logSignIn(false);
                    subscriber.onError(throwable);
                })));
    }

    @Override
    public Observable<ApiResponse> register(String phone, String email, String name, String password, String confirmPassword, Date birthday) {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().register(new RegistrationRequest(phone, email, name, password, confirmPassword, birthday)).enqueue(new RequestExecutor<>(
                        response -> {
                            // A successful phone registration is logged as a PHONE sign-up before
                            // the response is emitted.
                            Analytics.logSignUp(Analytics.LoginMethod.PHONE);
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        },
                        subscriber::onError)));
    }

    @Override
    public Single<RegistrationStatusResponse> getCustomerInfo(String phone) {
        return RequestExecutor.toSingle(() -> ApiLocator.getAccountApi().getCustomerInfo(phone));
    }

    @Override
    public Observable<ApiResponse> forgotPassword(String email) {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().forgotPassword(new ValueBody(email)).enqueue(new RequestExecutor<>(
                        result -> {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }, subscriber::onError)));
    }

    @Override
    public Observable<ApiResponse> logout() {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().logout(ApiHelper.getDeviceId(), PosAccount.getToken()).enqueue(new RequestExecutor<>(
                        result -> {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        },
                        subscriber::onError))
        );
    }

    @Override
    public Single<ApiResponse> removeAccount() {
        // The RequestExecutor callbacks feed the Single directly, so the response becomes the
        // success value and a failure becomes the error.
        return Single.create(single ->
                ApiLocator.getAccountApi().removeAccount(ApiHelper.getDeviceId(), PosAccount.getToken()).enqueue(new RequestExecutor<>(
                        single::onSuccess,
                        single::onError))
        );
    }

    @Override
    public Observable<TokenRefreshResponse> refreshToken(String refreshToken) {
        return Observable.create(subscriber ->
                ApiLocator.getAccountApi().refreshToken(new RefreshTokenRequest(refreshToken)).enqueue(new RequestExecutor<>(
                        result -> {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        },
                        subscriber::onError))
        );
    }

    @Override
    public Single<ApiResponse> deleteBinding(String type, String id, String storeId) {
        // type, id and storeId go together into the request body, and the stored access token goes
        // into the Auth header.
        return RequestExecutor.toSingle(() -> ApiLocator.getAccountApi().deleteBinding(new BindingRequest(type, id, storeId), PosAccount.getToken()));
    }
}
