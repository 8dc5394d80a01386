// Stand-in for the Facebook SDK's AccessToken: a token string with its permissions; v holds the
// current token, and the tokens that the stand-in granted and has not revoked.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class a_2 {
    public static final Current v = new Current();

    private final String token;
    private final Set<String> permissions;

    public a_2(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = new HashSet<>(permissions);
    }

    /** A fresh token for the permissions, recorded as granted. */
    public static a_2 grant(Collection<String> permissions) {
        a_2 accessToken = new a_2("EAA" + UUID.randomUUID().toString().replace("-", ""), permissions);
        v.granted.add(accessToken.token);
        return accessToken;
    }

    /** The token string. */
    public String l() {
        return token;
    }

    public static final class Current {
        private final Set<String> granted = new HashSet<>();
        private a_2 current;

        /** The current token, or null. */
        public synchronized a_2 e() {
            return current;
        }

        /** Makes the token current; null clears it. */
        public synchronized void h(a_2 accessToken) {
            current = accessToken;
        }

        /** Revokes a granted token; false when the stand-in never granted it or it is revoked. */
        synchronized boolean revoke(String token) {
            return granted.remove(token);
        }
    }
}
