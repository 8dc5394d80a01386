// Stand-in for React Native's PermissionAwareActivity: asks for permissions and hands the answer back.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
