/*
 * Bridges Retrofit's callback API to two small callback interfaces and to RxJava 1 Singles.
 * execute(call, ...) enqueues at once. The Single variants build a call per subscription, tie
 * cancellation to unsubscription and pass the subscriber's methods as the callbacks. onResponse
 * sorts every HTTP result into a success or a typed error, and onFailure maps transport and
 * parsing failures. errorOf also resets local state when any envelope error is APP_DEPRECATED, and
 * an optional ApiErrorPolicy is handed on to PosErrorContainer.
 */
package com.mirotra.customer.core.common.network;

import app.common.util.AppLogger;
import app.network.response.ApiResponse;

import com.google.gson.JsonParseException;
import com.mirotra.customer.core.common.network.errors.ApiErrors;
import com.mirotra.customer.core.common.network.errors.EmptyResponseBody;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.NetworkError;
import com.mirotra.customer.core.common.network.errors.NoConnectionError;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Single;
import rx.functions.Func0;
import rx.subscriptions.Subscriptions;

/**
 * Runs Retrofit calls and turns their outcome into a result or one of the app's errors: a
 * transport failure becomes NoConnectionError, an envelope with errors (in a success or an error
 * response) becomes PosErrorContainer, a missing body EmptyResponseBody and any other failed
 * response NetworkError.
 */
public class RequestExecutor<T> implements Callback<T> {
    private final SuccessCallback<T> successCallback;
    private final ErrorCallback errorCallback;
    /**
     * May be null; it is passed unchanged to every PosErrorContainer this executor builds.
     */
    private final ApiErrors.ApiErrorPolicy errorPolicy;

    public RequestExecutor(SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        this(successCallback, errorCallback, null);
    }

    public RequestExecutor(SuccessCallback<T> successCallback, ErrorCallback errorCallback, ApiErrors.ApiErrorPolicy errorPolicy) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        this.errorPolicy = errorPolicy;
    }

    /**
     * Enqueues at once with no error policy. The Call must not have run yet, since a Retrofit call
     * runs only once, and nothing in this class can cancel it later.
     */
    public static <T> void execute(Call<T> call, SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        call.enqueue(new RequestExecutor<>(successCallback, errorCallback));
    }

    /**
     * The call is made on subscription, once per subscriber, and cancelled on unsubscription.
     */
    public static <T> Single<T> execute(Func0<Call<T>> callSupplier) {
        return executeWithPolicy(callSupplier, null);
    }

    public static <T> Single<T> executeWithPolicy(Func0<Call<T>> callSupplier, ApiErrors.ApiErrorPolicy errorPolicy) {
        return Single.create(subscriber -> {
            // Builds a new Call per subscriber, because a Retrofit Call can be enqueued only once,
            // so resubscribing or retrying repeats the request.
            Call<T> call = callSupplier.call();
            // Registered before enqueue, so unsubscribing cancels the request; onFailure then sees
            // isCanceled and reports nothing.
            subscriber.add(Subscriptions.create(call::cancel));
            call.enqueue(new RequestExecutor<>(subscriber::onSuccess, subscriber::onError, errorPolicy));
        });
    }

    /**
     * This and toSingle both delegate to execute and add nothing.
     */
    public static <T> Single<T> executeRetrofitRequest(Func0<Call<T>> callSupplier) {
        return execute(callSupplier);
    }

    public static <T> Single<T> toSingle(Func0<Call<T>> callSupplier) {
        return execute(callSupplier);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful means a 2xx code, and the body is then the parsed T.
        if (response.isSuccessful()) {
            T body = response.body();
            if (body == null) {
                errorCallback.onError(new EmptyResponseBody());
            } else if (body instanceof ApiResponse && hasErrors((ApiResponse) body)) {
                errorCallback.onError(errorOf((ApiResponse) body, errorPolicy));
            } else {
                successCallback.onSuccess(body);
            }
            return;
        }
        // From here on the response is non-2xx.
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            errorCallback.onError(new EmptyResponseBody());
            return;
        }
        String text;
        try {
            // string() reads the whole body and closes it; a read failure part way through is
            // reported like a lost connection.
            text = errorBody.string();
        } catch (IOException e) {
            errorCallback.onError(new NoConnectionError(e));
            return;
        }
        ApiResponse apiResponse = null;
        try {
            // Tries to read the error text as an envelope. Text Gson cannot parse is logged, and
            // empty text parses to null; either way apiResponse stays null.
            apiResponse = JsonUtils.getGson().fromJson(text, ApiResponse.class);
        } catch (JsonParseException e) {
            AppLogger.warn("RequestExecutor", "error body is not an envelope: " + e);
        }
        if (apiResponse != null && hasErrors(apiResponse)) {
            errorCallback.onError(errorOf(apiResponse, errorPolicy));
        } else {
            // For example, a 502 with the body "Bad Gateway" becomes NetworkError("HTTP 502 Bad
            // Gateway"), which is logged before it is passed on.
            NetworkError error = new NetworkError("HTTP " + response.code() + " " + text);
            AppLogger.logException(error);
            errorCallback.onError(error);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        // A cancelled call has nobody left to tell.
        if (call.isCanceled()) {
            return;
        }
        // IOException covers timeouts and unreachable hosts, and JsonParseException means the body
        // did not fit T; any other throwable is passed on unwrapped.
        if (error instanceof IOException) {
            errorCallback.onError(new NoConnectionError(error));
        } else if (error instanceof JsonParseException) {
            errorCallback.onError(new NetworkError("Bad server response", error));
        } else {
            errorCallback.onError(error);
        }
    }

    /**
     * A server that no longer serves this app version (sent as YPOS-ServerVersion) answers
     * APP_DEPRECATED, which opens the outdated-app screen.
     */
    private static PosErrorContainer errorOf(ApiResponse response, ApiErrors.ApiErrorPolicy errorPolicy) {
        // Expects each entry to be an ApiErrors. The reset runs once per APP_DEPRECATED entry, and
        // the container is built from the whole response either way.
        for (Object error : response.errors) {
            if (((ApiErrors) error).getErrorCode() == ErrorCode.APP_DEPRECATED) {
                ApiHelper.resetLocalState();
            }
        }
        return new PosErrorContainer(response, errorPolicy);
    }

    private static boolean hasErrors(ApiResponse response) {
        // A null or empty list counts as no errors, so such an envelope is treated as a success.
        return response.errors != null && !response.errors.isEmpty();
    }

    /**
     * Receives the body of a successful response; in the Single variants this is
     * subscriber.onSuccess.
     */
    public interface SuccessCallback<T> {
        void onSuccess(T response);
    }

    /**
     * Receives one error per failed call and is never called for a cancelled one.
     */
    public interface ErrorCallback {
        void onError(Throwable error);
    }
}
