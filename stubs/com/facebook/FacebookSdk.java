// Stand-in for the Facebook SDK's FacebookSdk: this stand-in needs no setup.
package com.facebook;

public final class FacebookSdk {
    public static void fullyInitialize() {
    }
}
