/*
 * Checks how RequestExecutor turns a call's outcome into a body or one of the app's error types.
 * Live calls go through run, which executes against the server started for the class and waits for
 * either callback. Ready-made responses go through deliver, which calls onResponse on a new
 * executor and requires exactly one callback. Together the tests cover error envelopes becoming
 * PosErrorContainer, null bodies, unreadable or empty error bodies becoming NetworkError, codes
 * the app does not know, an unreachable host becoming NoConnectionError, and an unsubscribed call
 * delivering nothing.
 */
package com.mirotra.customer.core.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.utils.ApiLocator;
import app.network.response.ApiResponse;

import com.mirotra.customer.core.common.misc.ErrorMessage;
import com.mirotra.customer.core.common.network.errors.ApiErrors;
import com.mirotra.customer.core.common.network.errors.EmptyResponseBody;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.NetworkError;
import com.mirotra.customer.core.common.network.errors.NoConnectionError;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.network.StoresApi;
import com.mirotra.customer.core.store.network.response.TenantResponse;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Single;
import rx.Subscription;
import rx.functions.Func0;

/** How the outcome of a call becomes its body or one of the app's errors. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RequestExecutorTest {
    /**
     * Media type for the ready-made JSON error bodies.
     */
    static final MediaType JSON = MediaType.get("application/json");

    @BeforeClass
    public static void startServer() throws Exception {
        // The returned server is not kept. Calls reach it through ApiLocator.
        Host.start();
    }

    @Test
    public void envelopesWithErrorsFromTheServerBecomePosErrorContainers() throws Exception {
        assertTrue(run(() -> ApiLocator.getStoresApi().getTenant("tenant.example")) instanceof TenantResponse);

        // For "nowhere" the server answers with a STORE_NOT_FOUND error in the envelope, which run
        // returns as the error.
        PosErrorContainer notFound = (PosErrorContainer) run(() -> ApiLocator.getStoresApi().getTenant("nowhere"));
        assertTrue(notFound.hasError(ErrorCode.STORE_NOT_FOUND));
        assertFalse(notFound.hasError(ErrorCode.LOGIN_FAILED));
        // getMessage joins the code and the server's message with a colon and space.
        assertEquals("STORE_NOT_FOUND: No tenant nowhere", notFound.getMessage());
        ErrorMessage shown = notFound.toErrorMessage();
        // toErrorMessage takes the title from the code and the text from the server's message.
        assertEquals("Store not found", shown.getTitle());
        assertEquals("No tenant nowhere", shown.getMessage());

        AtomicReference<Throwable> withPolicy = new AtomicReference<>();
        // The policy builds the shown message from code, prefix and details. Here the result is
        // "STORE_NOT_FOUND / No tenant nowhere", so prefix carries the server's message.
        RequestExecutor.executeWithPolicy(() -> ApiLocator.getStoresApi().getTenant("nowhere"),
                (code, prefix, details) -> code + " / " + prefix).subscribe(r -> { }, withPolicy::set);
        assertTrue(Host.idleUntil(() -> withPolicy.get() != null));
        assertEquals("STORE_NOT_FOUND / No tenant nowhere", ((PosErrorContainer) withPolicy.get()).toErrorMessage().getMessage());
    }

    @Test
    public void responsesAreTheBodyOrTheErrorTheirEnvelopeCarries() {
        ApiResponse<String> clean = new ApiResponse<>();
        clean.errors = new ArrayList<>();
        // An envelope with an empty error list passes through as the same object, with its list
        // untouched.
        assertSame(clean, deliver(Response.success(clean)));
        assertSame(clean.errors, ((ApiResponse<?>) deliver(Response.success(clean))).errors);
        ApiResponse<String> closed = new ApiResponse<>();
        // The lowercase code store_closed is still read as STORE_CLOSED.
        closed.errors = Collections.singletonList(JsonUtils.fromJson("{\"code\":\"store_closed\"}", ApiErrors.class));
        assertTrue(((PosErrorContainer) deliver(Response.success(closed))).hasError(ErrorCode.STORE_CLOSED));

        // A success with no body becomes EmptyResponseBody rather than a null result.
        assertEquals(EmptyResponseBody.class, deliver(Response.success(null)).getClass());

        // An HTML error body cannot be read as an envelope, so it becomes NetworkError whose
        // message starts with the HTTP status.
        Object badGateway = deliver(Response.error(502, ResponseBody.create(MediaType.get("text/html"), "<html>Bad gateway</html>")));
        assertEquals(NetworkError.class, badGateway.getClass());
        assertTrue(((NetworkError) badGateway).getMessage().startsWith("HTTP 502"));
        // A readable envelope with no errors under a 500 status has no error to carry, so it is
        // also NetworkError.
        assertEquals(NetworkError.class, deliver(Response.error(500, ResponseBody.create(JSON, "{\"result\":null,\"errors\":[]}"))).getClass());

        // An unknown code leaves getErrorCode null, not UNEXPECTED_ERROR. The shown message still
        // falls back to the generic title and text.
        PosErrorContainer unknown = (PosErrorContainer) deliver(Response.error(400,
                ResponseBody.create(JSON, "{\"result\":null,\"errors\":[{\"code\":\"BRAND_NEW_CODE\"}]}")));
        assertNull(unknown.getErrors().get(0).getErrorCode());
        assertFalse(unknown.hasError(ErrorCode.UNEXPECTED_ERROR));
        assertEquals("Unexpected error", unknown.toErrorMessage().getTitle());
        assertEquals("An unexpected error occurred", unknown.toErrorMessage().getMessage());
    }

    @Test
    public void anUnreachableServerIsNoConnectionAndACancelledCallTellsNobody() throws Exception {
        // The port is bound and then released when the try ends, so nothing listens on it
        // afterward.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Built with the app's client and Gson, so only the unreachable base URL differs from the
        // real API.
        StoresApi unreachable = new Retrofit.Builder()
                .client(ApiLocator.getHttpClient())
                .baseUrl("https://127.0.0.1:" + closedPort + "/api/")
                .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
                .build()
                .create(StoresApi.class);

        NoConnectionError offline = (NoConnectionError) run(() -> unreachable.getTenant("tenant.example"));
        // The IOException from the failed connect is kept as the cause.
        assertTrue(offline.getCause() instanceof IOException);
        assertEquals("Please check your network connection", offline.getLocalizedMessage());

        List<Object> cancelledOutcomes = new ArrayList<>();
        Subscription cancelled = RequestExecutor.execute(() -> ApiLocator.getStoresApi().getTenant("tenant.example"))
                .subscribe(cancelledOutcomes::add, cancelledOutcomes::add);
        // Unsubscribes right after subscribing, before the call can answer.
        cancelled.unsubscribe();
        // A second call, waited for, lets the looper run past the point where the first would have
        // answered. The empty list then shows the cancelled call told nobody.
        assertTrue(run(() -> ApiLocator.getStoresApi().getTenant("tenant.example")) instanceof TenantResponse);
        assertEquals(Collections.emptyList(), cancelledOutcomes);
    }

    /** Runs the call as the app does and returns its body or its error. */
    static <T> Object run(Func0<Call<T>> call) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Both the value and the error handler write the same reference, so whichever fires is
        // what run returns.
        Single<T> single = RequestExecutor.execute(call);
        single.subscribe(outcome::set, outcome::set);
        // The assertion fails if neither callback fires within idleUntil's wait.
        assertTrue("answered", Host.idleUntil(() -> outcome.get() != null));
        return outcome.get();
    }

    /**
     * Feeds a ready-made Retrofit response to a new executor with no network call, passing null
     * for the call.
     */
    static <T> Object deliver(Response<T> response) {
        List<Object> outcomes = new ArrayList<>();
        new RequestExecutor<T>(outcomes::add, outcomes::add).onResponse(null, response);
        // Exactly one callback, either a value or an error, for each response.
        assertEquals(1, outcomes.size());
        return outcomes.get(0);
    }
}
