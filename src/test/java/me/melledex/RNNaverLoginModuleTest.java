/*
 * Tests the Naver login module: initialize must succeed before logIn, then the login dialog,
 * cancelling with back, revoke and logOut. "!dialog" presses a dialog button or back, and "!close"
 * removes the activity.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.navercorp.nid.NidOAuth;
import com.navercorp.nid.oauth.domain.enum_.NidOAuthLoginState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RNNaverLoginModuleTest {
    private static final String INITIALIZE = "RNNaverLogin.initialize \"id\" \"secret\" \"Melledex\" \"melledex\"";
    private CallsRunner app;

    @Before
    public void start() {
        // The SDK keeps its state in a static field that survives from one test to the next, so it
        // is reset to NEED_INIT. The logOut below clears any token left behind.
        ReflectionHelpers.setStaticField(NidOAuth.class, "state", NidOAuthLoginState.NEED_INIT);
        app = new CallsRunner().start();
        app.run("RNNaverLogin.logOut");
    }

    @Test
    public void initializeMustSucceedBeforeLogIn() {
        assertTrue(app.run("RNNaverLogin.logIn").contains("-> reject E_NAVER_LOGIN NidOAuth is not ready: NEED_INIT"));
        // A secret of a single space counts as blank.
        assertTrue(app.run("RNNaverLogin.initialize \"id\" \" \" \"Melledex\" \"melledex\"")
            .contains("-> reject E_NAVER_INIT The client id and secret must not be blank"));
        String twice = app.run(INITIALIZE + " ; " + INITIALIZE);
        // The split gives one piece more than the number of matches, so length - 1 counts the
        // resolves. Both initialize calls in one run resolve.
        assertEquals(2, twice.split("initialize -> resolve null").length - 1);
        assertTrue(app.run(INITIALIZE).contains("-> resolve null"));
        assertTrue(app.run("RNNaverLogin.logIn").contains("dialog Log in to Melledex with Naver [Log in] [Cancel]"));
    }

    @Test
    public void logInSettlesFromTheDialogAndLogOutAndRevokeEndTheSession() {
        app.run(INITIALIZE);
        app.run("RNNaverLogin.logIn");
        String in = app.run("!dialog Log in");
        assertTrue(in, in.contains("logIn -> resolve {\"isCancelled\":false,\"accessToken\":\"" + NidOAuth.getAccessToken() + "\"}"));
        app.run("RNNaverLogin.logIn");
        assertTrue(app.run("!dialog back").contains("logIn -> resolve {\"isCancelled\":true}"));
        assertTrue(app.run("RNNaverLogin.revoke").contains("revoke -> resolve null"));
        // The first revoke used up the token, so the second has none to revoke.
        assertTrue(app.run("RNNaverLogin.revoke").contains("-> reject E_NAVER_REVOKE no_access_token: There is no access token to revoke"));
        app.run("RNNaverLogin.logIn");
        app.run("!dialog Log in");
        assertTrue(app.run("RNNaverLogin.logOut").contains("logOut -> resolve null"));
        // logOut clears the SDK's token as well as resolving.
        assertEquals(null, NidOAuth.getAccessToken());
        app.run("!close");
        assertTrue(app.run("RNNaverLogin.logIn").contains("-> reject E_NAVER_LOGIN Activity is not available"));
    }
}
