/*
 * Builds CustomerApi services whose HTTP client answers every request from an interceptor with a
 * fixed status, body and headers. The tests check what synchronous execute() throws and which
 * ApiCallback methods an enqueued call runs. Enqueued checks poll a Recorder while idling the main
 * looper, so callbacks posted there can run. The last test seeds auth and refresh tokens in the
 * shared AppComponent and expects a 403 to clear both and start StartActivity.
 */
package com.welvator.common.api;

import android.app.Activity;
import android.os.Looper;

import com.welvator.common.AppComponent;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.exception.BadRequestException;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.customer.activity.StartActivity;
import com.welvator.customer.api.CustomerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * How ApiCallAdapterFactory maps answers to exceptions and callback methods, and what
 * DefaultErrorHandler does with them, on a service built by ApiServiceFactory.buildRetrofit.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorMappingTest {

    /** A service whose every call gets this answer, without a network. */
    private static CustomerApi answering(int code, String body, String... headers) {
        // The interceptor never calls chain.proceed, so no connection is made and the port-1 base
        // URL is never reached.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            okhttp3.Response.Builder b = new okhttp3.Response.Builder()
                    .request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("HTTP " + code)
                    .body(ResponseBody.create(MediaType.parse("application/json"), body));
            // Headers come as name, value pairs: ("X-Customer-Android-Lock-Version", "999.0") adds
            // one header. An odd count throws ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < headers.length; i += 2) b.header(headers[i], headers[i + 1]);
            return b.build();
        }).build();
        return ApiServiceFactory.buildRetrofit("http://127.0.0.1:1/api/", false, ApiServiceFactory.gson, client)
                .create(CustomerApi.class);
    }

    /**
     * Returns whatever execute() throws. A call that completes normally fails the test, and the
     * return after fail() is never reached.
     */
    private static Throwable executeFailure(CustomerApi api) {
        try {
            api.getCustomer().execute();
        } catch (Throwable t) {
            return t;
        }
        fail("no exception");
        return null;
    }

    @Test
    public void executeMapsStatusCodes() throws Throwable {
        Throwable t = executeFailure(answering(403, "{}"));
        // A 403 comes back wrapped, as an ApiException whose cause is UnathorizedException; the
        // assert message prints the throwable if the check fails.
        assertTrue(String.valueOf(t), t instanceof ApiException && t.getCause() instanceof UnathorizedException);

        // A 400 body's internal_error_code is parsed into the BadRequestException, and must equal
        // SMS_SEND_TIMEOUT_NOT_EXPIRED.
        t = executeFailure(answering(400, "{\"internal_error_code\":4006,\"status_code\":400,\"message\":\"wait\"}"));
        assertTrue(t.getCause() instanceof BadRequestException);
        assertEquals(BadRequestException.SMS_SEND_TIMEOUT_NOT_EXPIRED, ((BadRequestException) t.getCause()).internalErrorCode);

        // Other error statuses keep Retrofit's HttpException as the cause, with the status code
        // intact.
        t = executeFailure(answering(500, "{}"));
        assertEquals(500, ((HttpException) t.getCause()).code());

        // Even a 200 fails when the lock-version header is present. This exception is thrown
        // unwrapped and carries the header value.
        t = executeFailure(answering(200, "{}", "X-Customer-Android-Lock-Version", "999.0"));
        assertEquals("999.0", ((UpdateRequiredException) t).lockVersion);

        // Without that header, a 200 body parses into the Customer as usual.
        Response<Customer> ok = answering(200, "{\"id\":\"c-1\"}").getCustomer().execute();
        assertEquals("c-1", ok.body().id);
    }

    /** Records which callback methods ran, in order. */
    private static class Recorder extends ApiCallback<Customer> {
        final List<String> calls = new ArrayList<>();
        /**
         * The last Throwable passed to onFailure; the 404 test checks its status code.
         */
        Throwable failure;

        Recorder(android.content.Context context) {
            super(context);
        }

        @Override
        public void onResponse(Call<Customer> call, Response<Customer> response, Customer body) {
            calls.add("response");
        }

        @Override
        public void onFailure(Call<Customer> call, Throwable t) {
            calls.add("failure");
            failure = t;
        }

        @Override
        public void onNotFound(Call<Customer> call, Response<Customer> response, String message) {
            calls.add("notFound");
            // Calling super keeps the base class's not-found handling, so the recorded order shows
            // what ApiCallback does after onNotFound.
            super.onNotFound(call, response, message);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time, and stops once
     * finish is recorded.
     */
    private static void await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && !recorder.calls.contains("finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("callback finished", recorder.calls.contains("finish"));
    }

    @Test
    public void enqueueReportsNotFoundAsFailure() throws Exception {
        Recorder recorder = new Recorder(null);
        answering(404, "{}").getCustomer().enqueue(recorder);
        await(recorder);
        // A 404 runs onNotFound, then onFailure with an HttpException, then onFinish, in that
        // order.
        assertEquals("[notFound, failure, finish]", recorder.calls.toString());
        assertEquals(404, ((HttpException) recorder.failure).code());
    }

    @Test
    public void forbiddenLogsOutAndRestarts() throws Exception {
        AuthSession session = AppComponent.getInstance().getAuthSession();
        // Both tokens get expiry 0; the test only checks that they are cleared.
        session.setToken(AuthToken.TokenType.AUTH, new AuthToken("auth", 0, false));
        session.setToken(AuthToken.TokenType.REFRESH, new AuthToken("refresh", 0, false));
        // A real, set-up activity is passed as the callback's context, so the restart it should
        // start can be read from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Recorder recorder = new Recorder(activity);
        answering(403, "{}").getCustomer().enqueue(recorder);
        await(recorder);

        // A 403 must never reach onResponse. DefaultErrorHandler is expected to drop both tokens
        // and start StartActivity from the callback's activity.
        assertFalse(recorder.calls.contains("response"));
        assertNull(session.getToken(AuthToken.TokenType.AUTH));
        assertNull(session.getToken(AuthToken.TokenType.REFRESH));
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
