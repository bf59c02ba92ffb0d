/*
 * Maps slider values to positions on a track: the root's measured width minus the value text and
 * the block. Rendering turns sliderValue into a fraction of the track and splits it into an active
 * line, the thumb and an inactive line. Input goes the other way, from a window x through
 * valueAtWindowX and valueAt to a snapped value. sliderValue is the working copy: seeded from
 * value and replaced when that prop changes. Taps, drags and a form's reset hook also write it.
 * The dragged flag is cleared on touchstart and set on touchmove. It keeps the click that follows
 * a drag from setting a value again.
 */
package io.dcloud.uniapp.framework

import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniPointerEvent
import io.dcloud.uniapp.runtime.UniTouchEvent
import io.dcloud.uniapp.ui.component.ViewComponent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue._cC
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.numOf

/**
 * `<slider>`: a track from `min` to `max` with the block at `value` (and the value as text when
 * `show-value`). A tap on the track (unless `disabled`) moves the block there, on a multiple of `step`
 * from `min`, and emits `change` with the new value. A drag moves the block with the finger the same
 * way, emitting `changing` at each new value and `change` on release. Its element gives a form the
 * value hooks.
 */
open class UniSlider(__ins: ComponentInternalInstance): VueComponent(__ins) {
    open var min: Number by `$props`
    open var max: Number by `$props`
    open var step: Number by `$props`
    open var value: Number by `$props`
    open var disabled: Boolean by `$props`
    open var activeColor: String by `$props`
    open var backgroundColor: String by `$props`
    open var blockSize: Number by `$props`
    open var blockColor: String by `$props`
    open var showValue: Boolean by `$props`
    open var sliderValue: Number by `$data`
    open var width: Number by `$data`
    override fun data(): Map<String, Any?> {
        return _uM("sliderValue" to this.`$props`.get("value"), "width" to 0)
    }
    open fun block(): Double {
        // Clamps blockSize into the allowed range, so an oversized or zero block can't distort the
        // layout.
        return this.blockSize.toDouble().coerceIn(SLIDER_BLOCK_SIZE_MIN_VALUE.toDouble(), SLIDER_BLOCK_SIZE_MAX_VALUE.toDouble())
    }
    open fun trackWidth(): Double {
        // With show-value, the text's margin and width are reserved on the right.
        val valueWidth = if (this.showValue) SLIDER_VALUE_LEFT.toDouble() + SLIDER_VALUE_WIDTH.toDouble() else 0.0
        // The block's width is removed because the block sits between the two lines. E.g. width
        // 300 with a block of 28 and no text leaves 272.
        return Math.max(this.width.toDouble() - valueWidth - this.block(), 0.0)
    }
    /** The value nearest to the fraction of the track, on a step from min, within min and max. */
    open fun valueAt(ratio: Double): Number {
        val min = this.min.toDouble()
        val max = this.max.toDouble()
        // A step of 0 or less falls back to 1, so the divisions below never divide by zero.
        val step = if (this.step.toDouble() > 0) this.step.toDouble() else 1.0
        // E.g. min 0, max 100, step 7, ratio 0.5: 50/7 rounds to 7 steps, giving 49.
        val steps = Math.round(ratio.coerceIn(0.0, 1.0) * (max - min) / step)
        // Caps at the last step that fits. With step 40 and ratio 1, 2.5 rounds to 3 steps (120),
        // and the cap floor(2.5)*40 brings it back to 80. Max itself is reachable only when the
        // range is a multiple of step.
        val value = Math.min(min + steps * step, min + Math.floor((max - min) / step) * step)
        // Rounding to ten decimals removes float noise: 3 steps of 0.1 give 0.30000000000000004,
        // reported as 0.3.
        return numOf(Math.round(value * 1e10) / 1e10)
    }
    /** The value under a point this many pixels right of the window's left edge. */
    open fun valueAtWindowX(x: Float): Number {
        // Needs a mounted slider: it reads the first child, the track, and uses its window
        // position to turn x into an offset from the track's left edge.
        val track = this.`$el`!!.children.first().getAndroidView()!!
        val trackLocation = IntArray(2)
        track.getLocationInWindow(trackLocation)
        // Half the block is subtracted so the block's centre lands under the finger. At density 2,
        // x 300 with the track at 100 gives 100 style px, minus 14 for a 28 block, 86.
        val blockStart = (x - trackLocation[0]) / track.resources.displayMetrics.density - this.block() / 2
        // A zero-width track treats every point as the start, giving min.
        return this.valueAt(if (this.trackWidth() > 0) blockStart / this.trackWidth() else 0.0)
    }
    open var _onClick = ::gen__onClick_fn
    open fun gen__onClick_fn(e: UniPointerEvent) {
        // The code adds the tapped view's window x to clientX, treating clientX as relative to
        // that view.
        val from = (e.target as UniElement?)?.getAndroidView()
        // After a drag the click is ignored, since touchend has already emitted change.
        if (this.disabled || this.dragged || from == null) {
            return
        }
        val fromLocation = IntArray(2)
        from.getLocationInWindow(fromLocation)
        this.sliderValue = this.valueAtWindowX(fromLocation[0] + e.clientX)
        // change is emitted even when the tap lands on the current value.
        this.`$emit`("change", initUniCustomEvent(this.`$el`!!, UniSliderChangeEvent(this.sliderValue)))
    }
    /** Whether the touch under way has moved the block (its tap then is no click). */
    private var dragged = false
    open var _onTouchstart = ::gen__onTouchstart_fn
    open fun gen__onTouchstart_fn(e: UniTouchEvent) {
        // Each new touch starts out as a possible tap.
        this.dragged = false
    }
    open var _onTouchmove = ::gen__onTouchmove_fn
    open fun gen__onTouchmove_fn(e: UniTouchEvent) {
        if (this.disabled) {
            return
        }
        // Set on any move, even one that leaves the value unchanged, so a slight move suppresses
        // the click.
        this.dragged = true
        // Unlike the click, the touch's clientX goes straight to valueAtWindowX.
        val value = this.valueAtWindowX(e.changedTouches[0].clientX)
        // changing fires only when the snapped value differs, so moves within one step are silent.
        if (value.toDouble() != this.sliderValue.toDouble()) {
            this.sliderValue = value
            this.`$emit`("changing", initUniCustomEvent(this.`$el`!!, UniSliderChangeEvent(value)))
        }
    }
    open var _onTouchend = ::gen__onTouchend_fn
    open fun gen__onTouchend_fn(e: UniTouchEvent) {
        // A drag that never changed the value still emits change with the same value.
        if (this.dragged) {
            this.`$emit`("change", initUniCustomEvent(this.`$el`!!, UniSliderChangeEvent(this.sliderValue)))
        }
    }
    init {
        onMounted(fun(){
            // The root is rendered as uni-slider-element, which the companion registers to
            // UniSliderElement. The hooks let a form read and reset this slider.
            val el = this.`$el` as UniSliderElement
            el._getValue = fun(): Number { return this.sliderValue }
            el._setValue = fun(v: Number) { this.sliderValue = v }
            // The reset target is fixed at mount; a later change of the value prop does not move
            // it.
            el._initialValue = this.sliderValue
            watchWidth(this.`$el`, fun(w: Number) {
                this.width = w
            })
        }, __ins)
        this.`$watch`(fun(): Any? {
            return this.value
        }, fun(value: Number) {
            // A prop change overrides whatever the user set, but only when the prop value actually
            // changes.
            this.sliderValue = value
        })
    }
    override fun `$render`(): Any? {
        val block = this.block()
        val range = this.max.toDouble() - this.min.toDouble()
        // A range of 0 or less puts the block at the start, and out-of-range values are pinned to
        // the ends.
        val ratio = if (range > 0) ((this.sliderValue.toDouble() - this.min.toDouble()) / range).coerceIn(0.0, 1.0) else 0.0
        val line = (block - SLIDER_TRACK_HEIGHT.toDouble()) / 2
        return _cE("uni-slider-element", _uM("class" to "uni-slider"), _uA(
            _cE("view", _uM("class" to "uni-slider-track", "onClick" to _onClick, "onTouchstart" to _onTouchstart, "onTouchmove" to _onTouchmove, "onTouchend" to _onTouchend, "onTouchcancel" to _onTouchend), _uA(
                _cE("view", _uM("style" to _uM("width" to this.trackWidth() * ratio, "height" to SLIDER_TRACK_HEIGHT, "marginTop" to line, "backgroundColor" to this.activeColor)), null, 4 /* STYLE */),
                _cE("view", _uM("class" to "uni-slider-thumb", "style" to _uM("width" to block, "height" to block, "backgroundColor" to this.blockColor, "borderTopLeftRadius" to block / 2, "borderTopRightRadius" to block / 2, "borderBottomLeftRadius" to block / 2, "borderBottomRightRadius" to block / 2)), null, 4 /* STYLE */),
                _cE("view", _uM("style" to _uM("width" to this.trackWidth() * (1 - ratio), "height" to SLIDER_TRACK_HEIGHT, "marginTop" to line, "backgroundColor" to this.backgroundColor)), null, 4 /* STYLE */)
            ), 8 /* PROPS */, _uA("onClick", "onTouchstart", "onTouchmove", "onTouchend", "onTouchcancel")),
            if (this.showValue) {
                _cE("text", _uM("key" to 0, "class" to "uni-slider-value"), "" + this.sliderValue, 1 /* TEXT */)
            } else {
                _cC("v-if", true)
            }
        ))
    }
    companion object {
        /**
         * Runs once, when the companion is first used, so the tag is tied to its element class
         * before a slider is rendered.
         */
        init {
            registerComponent()
        }
        var name = "Slider"
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                return _uM("uni-slider" to _uM("" to _uM("flexDirection" to "row", "alignItems" to "center", "width" to "100%")), "uni-slider-track" to _uM("" to _uM("flexDirection" to "row")), "uni-slider-thumb" to _uM("" to _uM("boxShadow" to "0 0 " + SLIDER_THUMB_SHADOW + "px rgba(0,0,0,0.2)")), "uni-slider-value" to _uM("" to _uM("marginLeft" to SLIDER_VALUE_LEFT, "width" to SLIDER_VALUE_WIDTH, "fontSize" to SLIDER_VALUE_FONT_SIZE)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props: Map<String, Map<String, Any?>> = _nP(_uM("min" to _uM("type" to "Number", "default" to 0), "max" to _uM("type" to "Number", "default" to 100), "step" to _uM("type" to "Number", "default" to 1), "value" to _uM("type" to "Number", "default" to 0), "disabled" to _uM("type" to "Boolean", "default" to false), "activeColor" to _uM("type" to "String", "default" to "#007aff"), "backgroundColor" to _uM("type" to "String", "default" to "#e9e9e9"), "blockSize" to _uM("type" to "Number", "default" to SLIDER_BLOCK_SIZE_MAX_VALUE), "blockColor" to _uM("type" to "String", "default" to "#ffffff"), "showValue" to _uM("type" to "Boolean", "default" to false)))
        var propsNeedCastKeys: UTSArray<String> = _uA("min", "max", "step", "value", "disabled", "activeColor", "backgroundColor", "blockSize", "blockColor", "showValue")
        var components: Map<String, CreateVueComponent> = _uM()
        fun registerComponent() {
            UniSDKEngine.registerUniComponent("uni-slider-element", ViewComponent::class.java, UniSliderElement::class.java)
        }
    }
}
