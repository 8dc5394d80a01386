/*
 * Drives the Facebook events logger and login modules through CallsRunner, whose run call returns
 * a transcript that starts with "> " and the command and then lists each event, started activity
 * and promise result. Commands that begin with "!" act for the user or the device, such as
 * answering the login screen or closing the activity. Each test checks those transcript lines and
 * the SDK's current access token.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookModulesTest {
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
        // Logging out before each test clears any access token that an earlier test left in the
        // SDK's shared state.
        app.run("RNFacebookLogin.logOut");
    }

    @Test
    public void eventsAndPurchasesAreLoggedAndAnUnknownCurrencyFails() {
        assertTrue(app.run("RNFBEventsLogger.logEvent \"lesson_done\"").endsWith("log me.melledex event lesson_done\n"));
        assertTrue(app.run("RNFBEventsLogger.logPurchase 4.99 \"KRW\"").endsWith("log me.melledex purchase 4.99 KRW\n"));
        // An unknown currency code shows up as an IllegalArgumentException error line instead of a
        // logged purchase.
        assertTrue(app.run("RNFBEventsLogger.logPurchase 4.99 \"XYZ\"").contains("error java.lang.IllegalArgumentException"));
    }

    @Test
    public void logInSettlesFromTheUsersAnswer() {
        assertTrue(app.run("RNFacebookLogin.logIn [\"public_profile\",\"email\"] false")
            .contains("activity started #Intent;component=me.melledex/com.facebook.FacebookActivity;end"));
        String ok = app.run("!result ok");
        // The token must be "EAA" plus 32 lowercase hex digits. The pattern must match the whole
        // transcript, so the resolve has to be its last line.
        assertTrue(ok, ok.matches("(?s).*logIn -> resolve \\{\"isCancelled\":false,\"accessToken\":\"EAA[0-9a-f]{32}\"\\}\n"));
        assertTrue(ok.contains(AccessToken.getCurrentAccessToken().getToken()));
        app.run("RNFacebookLogin.logIn [\"public_profile\"] false");
        assertTrue(app.run("!result cancel").contains("logIn -> resolve {\"isCancelled\":true}"));
        // A cancelled login leaves no current token, even though the earlier ok answer had set
        // one.
        assertNull(AccessToken.getCurrentAccessToken());
        app.run("RNFacebookLogin.logIn [\"public_profile\"] false");
        assertTrue(app.run("!result error Login failed").contains("logIn -> reject E_FACEBOOK_LOGIN Login failed"));
        app.run("!close");
        // With the activity closed, logIn rejects at once instead of starting the login screen.
        assertTrue(app.run("RNFacebookLogin.logIn [\"public_profile\"] false").contains("-> reject E_FACEBOOK_LOGIN Activity is not available"));
    }

    @Test
    public void logOutAndRevokeEndTheSession() {
        app.run("RNFacebookLogin.logIn [\"public_profile\"] false");
        app.run("!result ok");
        app.run("RNFacebookLogin.logOut");
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(app.run("RNFacebookLogin.revoke").contains("revoke -> resolve null"));
        app.run("RNFacebookLogin.logIn [\"public_profile\"] false");
        app.run("!result ok");
        assertTrue(app.run("RNFacebookLogin.revoke").contains("revoke -> resolve null"));
        assertNull(AccessToken.getCurrentAccessToken());
        // revoke rejects a token the SDK can't validate, and the exact transcript is pinned. The
        // token is still cleared after this failure.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAunknown", Collections.singletonList("public_profile")));
        assertEquals("> RNFacebookLogin.revoke\nRNFacebookLogin.revoke -> reject E_FACEBOOK_REVOKE "
            + "Error validating access token: the session has been invalidated\n", app.run("RNFacebookLogin.revoke"));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
