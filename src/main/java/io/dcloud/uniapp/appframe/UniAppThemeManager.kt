/*
 * Keeps two listener maps, one for the OS theme and one for the app theme, and forwards theme
 * changes from the app host to them. Calling init or onOsThemeChanged hooks onThemeChange on the
 * active host once. Each OS change goes to the OS listeners and, while the host's appTheme is
 * auto, to the app listeners too. setAppTheme updates the host and notifies app listeners only
 * when the effective theme changes, and clear empties both maps and allows the hook to be added
 * again.
 */
package io.dcloud.uniapp.appframe

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.runtime.UniThemeChangeEvent
import io.dcloud.uts.UTSJSONObject
import java.util.concurrent.ConcurrentHashMap

object UniAppThemeManager {
    /**
     * Prevents the host listener from being added twice; only clear resets it.
     */
    private var isRegisteredOsThemeChange = false;

    /**
     * The counters are pre-incremented, so the first ids handed out are 1001 and 3001. Each id is
     * only meaningful to its own off method.
     */
    private var osThemeChangeId = 1000

    private var appThemeChangeId = 3000

    private val osThemeChangeListeners = ConcurrentHashMap<Int, (UTSJSONObject) -> Unit>();
    private val appThemeChangeListeners = ConcurrentHashMap<Int, (UTSJSONObject) -> Unit>();

    /**
     * The payload carries only appTheme.
     */
    private fun dispatchAppThemeChange(appid: String, appTheme: String) {
        appThemeChangeListeners.forEach { entry ->
            entry.value.invoke(UTSJSONObject(mapOf("appTheme" to appTheme)))
        }
    }

    private fun dispatchOsThemeChange(event: UniThemeChangeEvent) {
        osThemeChangeListeners.forEach { entry ->
            entry.value.invoke(UTSJSONObject(mapOf("osTheme" to event.theme)))
        }
        val host = UniSDKEngine.getAppHost();
        if (host != null && host.appTheme == "auto") {
            dispatchAppThemeChange(host.appid, event.theme)
        }
    }

    private fun registerOsThemeChange() {
        val host = UniSDKEngine.getAppHost();
        // With no host, or an inactive one, nothing is registered and the flag stays false, so a
        // later init or onOsThemeChanged call tries again.
        if (host != null && host.isActivate && !isRegisteredOsThemeChange) {
            isRegisteredOsThemeChange = true
            UniSDKEngine.getAppHost()?.addEventListener("onThemeChange", fun(event: UniThemeChangeEvent) {
                dispatchOsThemeChange(event)
            })
        }
    }

    fun clear() {
        isRegisteredOsThemeChange = false;
        appThemeChangeListeners.clear();
        osThemeChangeListeners.clear();
    }

    fun init() {
        registerOsThemeChange()
    }

    fun offAppThemeChanged(unRegisterId: Number) {
        appThemeChangeListeners.remove(unRegisterId)
    }

    fun offOsThemeChanged(unRegisterId: Number) {
        osThemeChangeListeners.remove(unRegisterId)
    }

    /**
     * Unlike onOsThemeChanged, this does not hook the host, so app listeners hear OS changes only
     * once that hook exists.
     */
    fun onAppThemeChanged(callback: (UTSJSONObject) -> Unit): Number {
        val unRegisterId = ++appThemeChangeId;
        appThemeChangeListeners.put(unRegisterId, callback);
        return appThemeChangeId;
    }

    fun onOsThemeChanged(callback: (UTSJSONObject) -> Unit): Number {
        val unRegisterId = ++osThemeChangeId;
        osThemeChangeListeners.put(unRegisterId, callback);
        registerOsThemeChange()
        return osThemeChangeId
    }

    fun setAppTheme(appTheme: String) {
        val host = UniSDKEngine.getAppHost()
        if (host != null) {
            // Taken unless the current theme is auto and the new one is not. Example: appTheme
            // light, osTheme dark, set to auto: the host stores auto and listeners receive dark.
            if (host.appTheme != "auto" || appTheme == "auto") {
                if (host.appTheme == appTheme) {
                    return
                } else if (appTheme == "auto" && host.osTheme == host.appTheme) {
                    host.appTheme = appTheme;
                    return;
                }
                host.appTheme = appTheme;
                if (appTheme != "auto") {
                    dispatchAppThemeChange(host.appid, appTheme)
                } else {
                    // The OS hook is needed so that later OS changes reach the app listeners.
                    registerOsThemeChange();
                    dispatchAppThemeChange(host.appid, host.osTheme)
                }
                return
            } else if (host.osTheme == appTheme) {
                // 由跟随系统切换到与系统相同的主题，实际主题不变，无需派发
                if (host.appTheme != appTheme) {
                    host.appTheme = appTheme
                }
                return
            }
            // Leaving auto for a theme that differs from the OS theme (e.g. OS dark, set to light)
            // changes the effective theme, so it is dispatched.
            host.appTheme = appTheme;
            dispatchAppThemeChange(host.appid, appTheme)
        }
    }

}
