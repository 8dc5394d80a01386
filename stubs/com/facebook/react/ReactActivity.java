// Stand-in for the host's part of React Native: the activity that creates the ReactApplicationContext
// and every package's modules and view managers, is the current activity while it lives, installs
// the event emitter callback, forwards activity results to the listeners, and calls a module's
// @ReactMethod by name with JSON arguments, as the JavaScript side would. It asks for permissions
// for the modules and hands them the answer.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactActivity extends Activity implements PermissionAwareActivity {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    /** Every event that a module emitted, as "Module.event argument...". */
    public final List<String> events = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // React Native builds this context through its instance manager and runs JavaScript; this
        // stub instead creates the context and every module and view manager directly in onCreate.
        reactContext = new ReactApplicationContext(getApplication());
        reactContext.setCurrentActivity(this);
        for (ReactPackage reactPackage : ((ReactApplication) getApplication()).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
                ((BaseJavaModule) module).setEventEmitterCallback(args -> {
                    StringBuilder event = new StringBuilder(module.getName() + "." + args[0]);
                    for (int i = 1; i < args.length; i++) {
                        event.append(' ').append(PromiseImpl.json(args[i]));
                    }
                    events.add(event.toString());
                });
            }
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactContext.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    @Override
    protected void onDestroy() {
        reactContext.setCurrentActivity(null);
        super.onDestroy();
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    /**
     * Calls a module's @ReactMethod with JSON arguments; answers its PromiseImpl when it takes a
     * promise, else what it returned. "getConstants" reads the module's constants.
     */
    public Object call(String moduleName, String methodName, Object... json) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        if (methodName.equals("getConstants")) {
            return ((BaseJavaModule) module).getConstants();
        }
        Method method = reactMethod(module.getClass(), methodName);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        PromiseImpl promise = null;
        for (int i = 0; i < types.length; i++) {
            // A missing argument is passed as null, whereas React Native rejects a call whose
            // argument count does not match the method.
            Object value = i < json.length ? Arguments.fromJson(json[i]) : null;
            if (types[i] == Promise.class) {
                values[i] = promise = new PromiseImpl();
            } else if (value instanceof Number && (types[i] == int.class || types[i] == Integer.class)) {
                values[i] = ((Number) value).intValue();
            } else if (value instanceof Number) {
                values[i] = ((Number) value).doubleValue();
            } else {
                values[i] = value;
            }
        }
        try {
            Object result = method.invoke(module, values);
            return promise != null ? promise : result;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static Method reactMethod(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + name);
    }
}
