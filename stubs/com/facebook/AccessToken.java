// Stand-in for the Facebook SDK's AccessToken: a token string with its permissions; the class holds
// the current token, and the tokens that the stand-in granted and has not revoked.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AccessToken {
    private static final Set<String> granted = new HashSet<>();
    private static AccessToken current;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = new HashSet<>(permissions);
    }

    /** A fresh token for the permissions, recorded as granted. */
    public static synchronized AccessToken grant(Collection<String> permissions) {
        AccessToken accessToken = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), permissions);
        granted.add(accessToken.token);
        return accessToken;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    /** The current token, or null. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes the token current; null clears it. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Revokes a granted token; false when the stand-in never granted it or it is revoked. */
    static synchronized boolean revoke(String token) {
        return granted.remove(token);
    }
}
