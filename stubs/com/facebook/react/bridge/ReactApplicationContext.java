// Stand-in for React Native's ReactApplicationContext: the application context with the current
// activity and the activity result listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArraySet;

public class ReactApplicationContext extends ContextWrapper {
    private final CopyOnWriteArraySet<ActivityEventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Held strongly and set directly, while React Native keeps a weak reference that it sets when
     * the host resumes.
     */
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        listeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        listeners.remove(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
