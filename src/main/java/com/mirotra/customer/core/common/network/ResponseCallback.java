/*
 * Adapts Retrofit's Callback to two handlers. A successful response with a body goes to
 * SuccessHandler, and each other outcome reaches ErrorHandler as a Throwable. Every callback ends
 * in exactly one handler call, except a failure on a cancelled call, which produces none.
 */
package com.mirotra.customer.core.common.network;

import app.common.util.AppLogger;

import com.mirotra.customer.core.common.network.errors.EmptyResponseBody;
import com.mirotra.customer.core.common.network.errors.NetworkError;
import com.mirotra.customer.core.common.network.errors.NoConnectionError;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<T> {
    private final SuccessHandler<T> handler;
    private final ErrorHandler errorHandler;

    public ResponseCallback(SuccessHandler<T> handler, ErrorHandler errorHandler) {
        this.handler = handler;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        // Transport failures are wrapped as NoConnectionError; a cancelled call is silently
        // ignored.
        if (!call.isCanceled()) {
            errorHandler.onError(new NoConnectionError(error));
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            T body = response.body();
            // A successful status with a null body, such as an empty reply, is reported as
            // EmptyResponseBody.
            if (body == null) {
                errorHandler.onError(new EmptyResponseBody());
                return;
            }
            handler.onResponse(body);
        } else {
            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody == null) {
                    errorHandler.onError(new EmptyResponseBody());
                    return;
                }
                // The whole error body is read as text, which can throw IOException, then wrapped
                // and logged before being forwarded.
                NetworkError error = new NetworkError(errorBody.string());
                AppLogger.logException(error);
                errorHandler.onError(error);
            } catch (IOException ex) {
                AppLogger.logException(ex);
                // When the error body cannot be read, the IOException itself is forwarded rather
                // than a NetworkError, so toErrorMessage sends it to the unexpected-error branch.
                errorHandler.onError(ex);
            }
        }
    }

    public interface SuccessHandler<T> {
        void onResponse(T response);
    }

    public interface ErrorHandler {
        void onError(Throwable e);
    }
}
