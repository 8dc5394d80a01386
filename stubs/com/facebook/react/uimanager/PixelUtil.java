// Stand-in for React Native's PixelUtil: converts by the display's density.
package com.facebook.react.uimanager;

import android.content.res.Resources;

public final class PixelUtil {
    public static float toDIPFromPixel(float value) {
        return value / Resources.getSystem().getDisplayMetrics().density;
    }
}
