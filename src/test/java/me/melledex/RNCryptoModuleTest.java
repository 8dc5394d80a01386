/*
 * Checks that decrypt turns encrypt's output back into the same mixed Korean and Latin text. Input
 * that encrypt did not produce comes back as a decrypt error.
 */
package me.melledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNCryptoModuleTest {
    @Test
    public void encryptAndDecryptRoundTripWithTheLibraryKey() {
        CallsRunner app = new CallsRunner().start();
        // The ciphertext is the quoted text after "= ", so it can go straight into the decrypt
        // command.
        String encrypted = app.run("RNCrypto.encrypt \"안녕 hello\"").split("= ")[1].trim();
        assertEquals("> RNCrypto.decrypt " + encrypted + "\n= \"안녕 hello\"\n", app.run("RNCrypto.decrypt " + encrypted));
        assertTrue(app.run("RNCrypto.decrypt \"Qk9HVVM=\"").contains("error Failed to decrypt"));
    }
}
