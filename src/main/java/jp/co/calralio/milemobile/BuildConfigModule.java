/*
 * Exposes the app's BuildConfig values to React Native JavaScript as the constants of a native
 * module; getConstants reads the public static fields of BuildConfig by reflection and returns
 * them keyed by field name.
 */
package jp.co.calralio.milemobile;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives JavaScript the app's BuildConfig, as the module "BuildConfig" whose constants are BuildConfig's fields.
 */
public class BuildConfigModule extends ReactContextBaseJavaModule {
    public BuildConfigModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "BuildConfig";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // getFields lists only public fields, inherited ones included; the static check keeps out
        // instance fields, which get(null) cannot read, and a field that can't be read is left out
        // instead of failing the whole map.
        for (Field field : BuildConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    constants.put(field.getName(), field.get(null));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return constants;
    }
}
