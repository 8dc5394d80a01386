/*
 * Runs the Google sign-in module against simulated Play services, device accounts and an
 * account-picker dialog. "!install", "!account" and "!dialog" add packages, add or revoke accounts
 * and press a dialog choice, and each run call returns the transcript. The tests walk through the
 * module's states: not configured, picking an account, silent sign-in for an authorized account,
 * the fallback to all accounts, sign-out and revoke.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNGoogleCredentialSignInModuleTest {
    private static final String SIGN_IN = "RNGoogleCredentialSignIn.signIn";
    private CallsRunner app;

    @Before
    public void start() {
        app = new CallsRunner().start();
    }

    /**
     * Sets the client id that the token's aud claim must carry, and adds two device accounts so
     * the picker offers a choice.
     */
    private void configureWithAccounts() {
        app.run("RNGoogleCredentialSignIn.configure \"web.apps.googleusercontent.com\"");
        app.run("!account add mina@gmail.com");
        app.run("!account add joon@gmail.com");
    }

    /**
     * Takes the token from the last signIn resolve and keeps its middle dot-separated part. It
     * decodes that part as URL-safe Base64 JSON to read claims such as email and aud.
     */
    private JSONObject claims(String out) throws Exception {
        String token = out.replaceAll("(?s).*signIn -> resolve \"([^\"]*)\".*", "$1");
        return new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), "UTF-8"));
    }

    @Test
    public void playServicesNeedTheirPackageAndOfferADialogWithout() {
        String missing = app.run("RNGoogleCredentialSignIn.playServicesAvailable");
        // Without the Play services package the module shows the install dialog and also rejects
        // the call.
        assertTrue(missing, missing.contains("dialog Get Google Play services [Install] [Cancel]"));
        assertTrue(missing, missing.contains("-> reject PLAY_SERVICES_NOT_AVAILABLE"));
        app.run("!install com.google.android.gms");
        assertTrue(app.run("RNGoogleCredentialSignIn.playServicesAvailable").contains("-> resolve true"));
    }

    @Test
    public void firstSignInPicksAndAReturningUserIsSignedInSilently() throws Exception {
        assertTrue(app.run(SIGN_IN).contains("-> reject NOT_CONFIGURED"));
        configureWithAccounts();
        assertTrue(app.run(SIGN_IN).contains("dialog Choose an account: mina@gmail.com | joon@gmail.com [Cancel]"));
        // While the picker is open, a second signIn is refused rather than opening another dialog.
        assertTrue(app.run(SIGN_IN).contains("-> reject SIGN_IN_IN_PROGRESS"));
        JSONObject first = claims(app.run("!dialog joon@gmail.com"));
        assertEquals("joon@gmail.com", first.getString("email"));
        assertEquals("web.apps.googleusercontent.com", first.getString("aud"));
        // The account authorized by the first pick is used again with no dialog.
        String silent = app.run(SIGN_IN);
        assertTrue(silent, !silent.contains("dialog"));
        assertEquals("joon@gmail.com", claims(silent).getString("email"));
    }

    @Test
    public void aRevokedAuthorizationFallsBackToAllAccountsOnce() throws Exception {
        configureWithAccounts();
        app.run(SIGN_IN);
        app.run("!dialog mina@gmail.com");
        app.run("!account revoke mina@gmail.com");
        // Once that authorization is revoked, signIn falls back to listing every device account
        // instead of failing.
        assertTrue(app.run(SIGN_IN).contains("dialog Choose an account: mina@gmail.com | joon@gmail.com"));
        assertTrue(app.run("!dialog Cancel").contains("-> reject USER_CANCELED User canceled sign-in."));
        app.run("!close");
        // With no activity there is nowhere to show the picker, so signIn rejects.
        assertTrue(app.run(SIGN_IN).contains("-> reject NULL_ACTIVITY"));
    }

    @Test
    public void noAccountIsNoCredentialAfterTheFallback() {
        app.run("RNGoogleCredentialSignIn.configure \"web.apps.googleusercontent.com\"");
        // With no device accounts, even the fallback request finds nothing. That request uses no
        // auto-select and no filter to authorized accounts, as the message shows.
        assertTrue(app.run(SIGN_IN).contains("-> reject NO_CREDENTIAL No credential found (autoSelect=false filterAuth=false)"));
    }

    @Test
    public void signOutAsksAgainAndRevokeForgetsTheAccount() throws Exception {
        assertTrue(app.run("RNGoogleCredentialSignIn.revoke").contains("-> reject NOT_LOGGED_IN"));
        configureWithAccounts();
        app.run(SIGN_IN);
        app.run("!dialog mina@gmail.com");
        assertTrue(app.run("RNGoogleCredentialSignIn.signOut").contains("signOut -> resolve true"));
        // After sign-out the picker lists only the account authorized before, not both.
        assertTrue(app.run(SIGN_IN).contains("dialog Choose an account: mina@gmail.com [Cancel]"));
        assertEquals("mina@gmail.com", claims(app.run("!dialog mina@gmail.com")).getString("email"));
        assertTrue(app.run("RNGoogleCredentialSignIn.revoke").contains("revoke -> resolve true"));
        // The first revoke ended the login, so this one has nothing to act on, and the next signIn
        // offers both accounts again.
        assertTrue(app.run("RNGoogleCredentialSignIn.revoke").contains("-> reject NOT_LOGGED_IN"));
        assertTrue(app.run(SIGN_IN).contains("dialog Choose an account: mina@gmail.com | joon@gmail.com"));
    }
}
