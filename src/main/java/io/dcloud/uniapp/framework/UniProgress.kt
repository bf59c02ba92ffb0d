/*
 * Draws a bar whose filled part is curPercent of a width measured from the laid-out root through
 * watchWidth, not taken from a prop. start() moves curPercent toward the clamped percent. It runs
 * at mount and again whenever percent changes. It either jumps straight there or steps one unit
 * per timer tick until equal, then emits activeend. The interval handle is kept in data, so each
 * restart and the unmount hook can clear the previous interval before another one runs.
 */
package io.dcloud.uniapp.framework

import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.onBeforeUnmount
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue._cC
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.clearInterval
import io.dcloud.uts.setInterval

/** Calls cb with the element's laid-out width (in style px) now and whenever it changes. */
fun watchWidth(el: UniElement?, cb: (Number) -> Unit) {
    // Reports nothing when there is no element or native view. Before layout the first reported
    // width can be 0.
    val view = el?.getAndroidView() ?: return
    // Android sizes are physical pixels; dividing by density gives style px, e.g. 720 at density 2
    // is 360.
    val density = view.resources.displayMetrics.density
    cb(view.width / density)
    // Only a width change calls cb, so a move or a height-only change is ignored. The listener is
    // never removed and stays for the life of the view.
    view.addOnLayoutChangeListener { _, l, _, r, _, ol, _, or, _ ->
        if (r - l != or - ol) cb((r - l) / density)
    }
}

/**
 * `<progress>`: a bar filled to `percent` (0 to 100), with the percent as text when `show-info`.
 * With `active` the fill runs up to the percent one step each `duration` ms, from 0 (`active-mode`
 * "backwards") or from where it was ("forwards"), and emits `activeend` at the end.
 */
open class UniProgress(__ins: ComponentInternalInstance): VueComponent(__ins) {
    open var percent: Number by `$props`
    open var showInfo: Boolean by `$props`
    open var borderRadius: Number by `$props`
    open var fontSize: Number by `$props`
    open var strokeWidth: Number by `$props`
    open var activeColor: String by `$props`
    open var backgroundColor: String by `$props`
    open var active: Boolean by `$props`
    open var activeMode: String by `$props`
    open var duration: Number by `$props`
    open var curPercent: Number by `$data`
    open var width: Number by `$data`
    open var timer: Number? by `$data`
    override fun data(): Map<String, Any?> {
        return _uM("curPercent" to 0, "width" to 0, "timer" to null)
    }
    /**
     * Clamps, then truncates: 150 gives 100, -5 gives 0, 42.9 gives 42.
     */
    open fun target(): Int {
        return this.percent.toDouble().coerceIn(0.0, 100.0).toInt()
    }
    open fun start() {
        // Clears any earlier interval first, so two timers never step curPercent at once.
        clearInterval(this.timer)
        this.timer = null
        if (!this.active) {
            this.curPercent = this.target()
            return
        }
        // Any mode other than exactly "forwards" restarts the fill from 0.
        if (this.activeMode != "forwards") {
            this.curPercent = 0
        }
        // Moves one unit per tick in either direction. Going from 80 to 30 in forwards mode takes
        // 50 ticks downward.
        this.timer = setInterval(fun() {
            val cur = this.curPercent.toInt()
            val end = this.target()
            // Equality is checked on the tick after the last step, so activeend comes one duration
            // after the target is reached. A percent change mid-run replaces this interval through
            // the watcher.
            if (cur == end) {
                clearInterval(this.timer)
                this.timer = null
                this.`$emit`("activeend", initUniCustomEvent(this.`$el`!!, UniProgressActiveendEvent(end)))
            } else {
                this.curPercent = if (cur < end) cur + 1 else cur - 1
            }
        }, this.duration)
    }
    init {
        onMounted(fun(){
            watchWidth(this.`$el`, fun(w: Number) {
                this.width = w
            })
            this.start()
        }, __ins)
        onBeforeUnmount(fun(){
            clearInterval(this.timer)
        }, __ins)
        // Only percent is watched; changing active, activeMode or duration alone does not restart
        // the fill.
        this.`$watch`(fun(): Any? {
            return this.percent
        }, fun(_: Any?) {
            this.start()
        })
    }
    override fun `$render`(): Any? {
        // Reserves three font sizes for the text, e.g. fontSize 16 takes 48 px off the bar.
        val infoWidth = if (this.showInfo) this.fontSize.toDouble() * 3 else 0.0
        // Clamped at 0, so a narrow view or wide text never gives a negative width.
        val barWidth = Math.max(this.width.toDouble() - infoWidth, 0.0)
        val radius = this.borderRadius.toDouble()
        val bar = _uM("width" to barWidth, "height" to this.strokeWidth, "backgroundColor" to this.backgroundColor, "borderTopLeftRadius" to radius, "borderTopRightRadius" to radius, "borderBottomLeftRadius" to radius, "borderBottomRightRadius" to radius)
        return _cE("view", _uM("class" to "uni-progress"), _uA(
            _cE("view", _uM("class" to "uni-progress-bar", "style" to bar), _uA(
                _cE("view", _uM("class" to "uni-progress-inner-bar", "style" to _uM("width" to barWidth * this.curPercent.toDouble() / 100, "height" to this.strokeWidth, "backgroundColor" to this.activeColor)), null, 4 /* STYLE */)
            ), 4 /* STYLE */),
            if (this.showInfo) {
                // Shows curPercent rather than percent, so the text counts along with the fill.
                _cE("text", _uM("key" to 0, "class" to "uni-progress-info", "style" to _uM("fontSize" to this.fontSize, "width" to infoWidth)), "" + this.curPercent + "%", 5 /* TEXT, STYLE */)
            } else {
                _cC("v-if", true)
            }
        ))
    }
    companion object {
        var name = "Progress"
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-progress" to _uM("" to _uM("flexDirection" to "row", "alignItems" to "center", "width" to "100%")), "uni-progress-bar" to _uM("" to _uM("overflow" to "hidden")), "uni-progress-info" to _uM("" to _uM("textAlign" to "center")))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM("activeend" to null)
        var props: Map<String, Map<String, Any?>> = _nP(_uM("percent" to _uM("type" to "Number", "default" to 0), "showInfo" to _uM("type" to "Boolean", "default" to false), "borderRadius" to _uM("type" to "Number", "default" to 0), "fontSize" to _uM("type" to "Number", "default" to FONT_SIZE), "strokeWidth" to _uM("type" to "Number", "default" to STROKE_WIDTH), "activeColor" to _uM("type" to "String", "default" to PRIMARY_COLOR), "backgroundColor" to _uM("type" to "String", "default" to BACKGROUND_COLOR), "active" to _uM("type" to "Boolean", "default" to false), "activeMode" to _uM("type" to "String", "default" to "backwards"), "duration" to _uM("type" to "Number", "default" to ANIMATE_INTERVAL_DEFAULT)))
        var propsNeedCastKeys: UTSArray<String> = _uA("percent", "showInfo", "borderRadius", "fontSize", "strokeWidth", "activeColor", "backgroundColor", "active", "activeMode", "duration")
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
