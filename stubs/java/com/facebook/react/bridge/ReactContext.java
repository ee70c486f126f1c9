// Stand-in for React Native's bridge: the context the modules live in. Calls into JavaScript modules are recorded
// (JavaScript itself doesn't run on the JVM), and the host activity is the one the React activity last resumed.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<JSCall> jsCalls = Collections.synchronizedList(new ArrayList<>());
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private NativeModuleRegistry nativeModuleRegistry;

    public ReactContext(Context base) {
        super(base);
    }

    /** A call that native code made into a JavaScript module. */
    public static final class JSCall {
        public final String module;
        public final String method;
        public final List<Object> args;

        JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            return module + "." + method + args;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : jsInterface.getSimpleName();
                    }
                    jsCalls.add(new JSCall(jsInterface.getSimpleName(), method.getName(), args));
                    return null;
                });
    }

    /** What native code sent to JavaScript, in order. */
    public List<JSCall> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        // Only records the activity; React Native also tells its lifecycle listeners, which this
        // stub doesn't keep.
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = new WeakReference<>(null);
    }

    void setNativeModuleRegistry(NativeModuleRegistry registry) {
        nativeModuleRegistry = registry;
    }

    /** The modules that JavaScript can call (null until the React instance has made them). */
    public NativeModuleRegistry getNativeModuleRegistry() {
        return nativeModuleRegistry;
    }
}
