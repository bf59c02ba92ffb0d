// Stand-in for the native engine's device checks: whether the navigation bar must be looked up in
// the decor view (no vendor quirks are known here, so the display-frame check is used).
package io.dcloud.px

object DeviceUtils {
    fun isDecorNavBarCheckRequired(): Boolean = false
}
