// Stand-in for React Native's UI manager: makes a native view for JavaScript (no package here exports one).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    public abstract String getName();
}
