// Stand-in for React Native's build flags: this is a release build.
package com.facebook.react.common.build;

public final class ReactBuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_INTERNAL_BUILD = false;
}
