// Stand-in for React Native's bridge: the modules of the packages, by name, and the JavaScript side's calls into
// them. A call names the module and method as JavaScript does and passes JavaScript values (strings, booleans,
// numbers, maps as objects, lists as arrays, a Callback for a function); a Promise parameter is the call's own
// Invocation, which records how the module settled it. Calls run at once on the caller's thread.
package com.facebook.react.bridge;

import com.facebook.react.ReactPackage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NativeModuleRegistry {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public NativeModuleRegistry(ReactApplicationContext context, List<ReactPackage> packages) {
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                NativeModule old = modules.put(module.getName(), module);
                // A repeated name always throws here, whereas in React Native a module whose
                // canOverrideExistingModule is true replaces the earlier module of that name.
                if (old != null) {
                    throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                            + " tried to override " + old.getClass().getSimpleName() + " for module name "
                            + module.getName());
                }
            }
        }
        context.setNativeModuleRegistry(this);
    }

    public Set<String> getModuleNames() {
        return modules.keySet();
    }

    public NativeModule getModule(String name) {
        return modules.get(name);
    }

    /** What JavaScript reads as {@code NativeModules[moduleName]}'s properties. */
    public Map<String, Object> getConstants(String moduleName) {
        NativeModule module = modules.get(moduleName);
        return module instanceof ReactContextBaseJavaModule ? ((ReactContextBaseJavaModule) module).getConstants() : null;
    }

    /** A JavaScript call of {@code NativeModules[moduleName][methodName](...jsArgs)}. */
    public Invocation call(String moduleName, String methodName, Object... jsArgs) {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                // If a module has two @ReactMethod methods with this name, the last one that
                // getMethods lists is used, whereas React Native rejects such a module with an
                // exception.
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(moduleName + "." + methodName + " is not a method JavaScript can call");
        }
        Invocation invocation = new Invocation();
        Class<?>[] types = method.getParameterTypes();
        List<Object> args = new ArrayList<>();
        int next = 0;
        for (Class<?> type : types) {
            // Here a Promise parameter takes no JavaScript argument and is not counted in next,
            // whereas in React Native the JavaScript side passes two callbacks for it.
            if (type == Promise.class) {
                args.add(invocation);
                continue;
            }
            if (next >= jsArgs.length) {
                next++;
                continue;
            }
            args.add(fromJs(type, jsArgs[next++]));
        }
        if (next != jsArgs.length) {
            throw new IllegalArgumentException(moduleName + "." + methodName + " got " + jsArgs.length
                    + " arguments, expected " + next);
        }
        try {
            invocation.returned = method.invoke(module, args.toArray());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The module's own exception reaches the caller unwrapped, whereas React Native
            // rethrows it inside a RuntimeException that names the module and method.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
        return invocation;
    }

    private static Object fromJs(Class<?> type, Object value) {
        if (value == null) {
            if (type.isPrimitive()) throw new IllegalArgumentException("null for a " + type + " parameter");
            return null;
        }
        if (type == boolean.class) return (Boolean) value;
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == ReadableMap.class && value instanceof Map) return JavaOnlyMap.from((Map<?, ?>) value);
        if (type == ReadableArray.class && value instanceof List) return JavaOnlyArray.from((List<?>) value);
        return type.cast(value);
    }

    /** One call from JavaScript: what the method returned, and how it settled the call's promise. */
    public static final class Invocation implements Promise {
        private boolean settled;
        private Object value;
        private String rejectCode;
        private String rejectMessage;
        private Object returned;

        @Override
        public synchronized void resolve(Object value) {
            if (!settled) {
                settled = true;
                this.value = value;
            }
        }

        @Override
        public synchronized void reject(String code, String message) {
            if (!settled) {
                settled = true;
                rejectCode = code;
                rejectMessage = message;
            }
        }

        public synchronized boolean isSettled() {
            return settled;
        }

        public synchronized Object getResolved() {
            return value;
        }

        public synchronized String getRejectCode() {
            return rejectCode;
        }

        public synchronized String getRejectMessage() {
            return rejectMessage;
        }

        public Object getReturned() {
            return returned;
        }
    }
}
