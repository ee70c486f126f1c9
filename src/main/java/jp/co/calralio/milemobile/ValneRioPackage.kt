/*
 * Gives React Native a list holding one new ValneRioModule per call, along with an empty list of
 * view managers.
 */
package jp.co.calralio.milemobile

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

/**
 * Registers ValneRioModule with React Native; this package provides no native views.
 */
class ValneRioPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = ArrayList<NativeModule>()

        // Each module created here registers its own broadcast receiver in its constructor.
        modules.add(ValneRioModule(reactContext))

        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }
}
