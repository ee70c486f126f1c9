// Stand-in for React Native's UI manager: the layout node of a native view (no package here exports a view).
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
