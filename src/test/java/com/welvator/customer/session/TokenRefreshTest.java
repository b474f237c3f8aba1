package com.welvator.customer.session;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.auth.AuthSession;
import com.welvator.common.auth.AuthToken;
import com.welvator.common.model.api.Customer;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.request.InternalSmsSendRequest;
import com.welvator.common.model.api.request.ValidateInternalSmsRequest;
import com.welvator.customer.api.CustomerApi;
import com.welvator.customer.api.CustomerApiAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The session as the app joins it: tokens come from the sign-in answer's headers, and a 403 on an
 * authorised call makes AuthInterceptor refresh the auth token through CustomerSessionManager and
 * repeat the call. The server is the stand-in under stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    /** A new customer on each run, so the server's SMS limit per phone is never reached. */
    private final String phone = "7900" + (1_000_000 + new java.util.Random().nextInt(9_000_000));

    private AuthSession session;

    @Before
    public void signIn() throws Throwable {
        server.ApiServer.ensureRunning();
        session = AppComponent.getInstance().getAuthSession();
        CustomerApi open = ApiServiceFactory.createService(CustomerApi.class);
        open.sendInternalSms(new InternalSmsSendRequest(phone, "test-device", InternalSmsSendRequest.Type.REGISTER)).execute();
        String code = server.ApiServer.lastSmsCode(phone);
        Response<Customer> answer = open.validateInternalSms(new ValidateInternalSmsRequest("test-device", code, phone)).execute();
        session.setToken(AuthToken.TokenType.AUTH, new AuthToken(AuthToken.TokenType.AUTH, answer.headers()));
        session.setToken(AuthToken.TokenType.REFRESH, new AuthToken(AuthToken.TokenType.REFRESH, answer.headers()));
        assertNotNull(session.getToken(AuthToken.TokenType.REFRESH).value);
    }

    @Test
    public void staleAuthTokenIsRefreshedOn403() throws Throwable {
        session.setToken(AuthToken.TokenType.AUTH, new AuthToken("stale", 0, false));

        Response<Customer> answer = CustomerApiAccessor.getCustomerApi().getCustomer().execute();

        assertTrue(answer.isSuccessful());
        assertEquals(phone, answer.body().phoneNumber);
        String fresh = session.getToken(AuthToken.TokenType.AUTH).value;
        assertNotEquals("stale", fresh);
        assertEquals(fresh, session.getAuthToken());
    }

    @Test
    public void rejectedRefreshTokenEndsInUnauthorized() throws Throwable {
        session.setToken(AuthToken.TokenType.AUTH, new AuthToken("stale", 0, false));
        session.setToken(AuthToken.TokenType.REFRESH, new AuthToken("unknown", 0, false));
        try {
            CustomerApiAccessor.getCustomerApi().getCustomer().execute();
            fail("no exception");
        } catch (UnathorizedException expected) {
            // the rejected refresh token is dropped, so it is not sent again
            assertNull(session.getToken(AuthToken.TokenType.REFRESH));
        }
    }
}
