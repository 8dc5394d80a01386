// Stand-in for React Native's build flags: this is a release build.
package q5;

public final class BuildFlags {
    public static final boolean isDebugBuild = false;
    public static final boolean isStrictCheck = false;
}
