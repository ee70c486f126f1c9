// Stand-in for React Native's new-architecture switch: the new architecture isn't loaded, so Fabric is off.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  var fabricEnabled: Boolean = false
    private set
}
