/*
 * Encrypts and decrypts strings for JavaScript with AES in CBC mode with PKCS5 padding, using a
 * key and IV read from the native keys library. Ciphertext is exchanged as Base64 without line
 * breaks. Both bridge methods are synchronous and go through runCrypt. They differ only in cipher
 * mode and in which side does the Base64 and UTF-8 conversion.
 */
package me.melledex;

import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.melledex.specs.NativeRNCryptoSpec;

public class RNCryptoModule extends NativeRNCryptoSpec {
    static {
        // Runs once when the class is initialized so the two native methods below can resolve; if
        // the library cannot be loaded, the class fails to initialize.
        System.loadLibrary("keys");
    }

    public RNCryptoModule(final ReactApplicationContext context) {
        super(context);
    }

    // Key and IV are supplied by the native "keys" library
    private native String getKeyAnalyticsCryptoIV();
    private native String getKeyAnalyticsCryptoKey();

    /**
     * Builds a fresh Cipher and reads the key and IV again on every call, so no cipher state is
     * shared between calls. The UTF-8 bytes of the key string must be 16, 24 or 32 long and those
     * of the IV exactly 16, or init throws.
     */
    private byte[] runCrypt(int mode, byte[] src) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(
                getKeyAnalyticsCryptoKey().getBytes(StandardCharsets.UTF_8),
                "AES"
        );
        IvParameterSpec iv = new IvParameterSpec(getKeyAnalyticsCryptoIV().getBytes(StandardCharsets.UTF_8));
        cipher.init(mode, key, iv);
        return cipher.doFinal(src);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    @Override
    public String decrypt(final String encoded) {
        try {
            byte[] decrypted = runCrypt(
                    Cipher.DECRYPT_MODE,
                    Base64.decode(encoded, Base64.NO_WRAP)
            );
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as malformed Base64, bad padding or a key of the wrong length, is
            // rethrown unchecked with the original cause kept.
            throw new RuntimeException("Failed to decrypt", e);
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    @Override
    public String encrypt(final String stringToEncrypt) {
        try {
            byte[] encrypted = runCrypt(
                    Cipher.ENCRYPT_MODE,
                    stringToEncrypt.getBytes(StandardCharsets.UTF_8)
            );
            // Example: a two-byte input is padded to one 16-byte block, which Base64 turns into 24
            // characters; a 16-byte input gains a whole padding block and becomes 32 bytes.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // A null input also lands here, since the NullPointerException from getBytes is caught
            // as an Exception.
            throw new RuntimeException("Failed to encrypt", e);
        }
    }


    @Override
    public String getName() {
        return "RNCrypto";
    }
}
