/*
 * Shows a small ring that spins without end by raising a counter that drives a CSS rotation. Setup
 * creates the counter and starts the first turn 300 ms after mount. It returns a render closure
 * that turns the counter into a transform on one view. Each 1000 ms linear transition fires
 * transitionend, which calls the same step again, so events from the view drive the loop rather
 * than a timer.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.getCurrentInstance
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue.ref
import io.dcloud.uniapp.vue.unref
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uniapp.vue.shared._nS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.inc
import io.dcloud.uts.setTimeout
import io.dcloud.uts.times
import io.dcloud.uts.toString

open class GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    companion object {
        @Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
        var setup: (GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon) -> Any? = fun(__props: GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon): Any? {
            val __ins = getCurrentInstance()!!
            val __ctx = __ins.proxy as GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon
            val __cache = __ins.renderCache
            // Counts whole turns, not degrees, and starts at 0 to match the static rotate(0deg) in
            // styles0.
            val rotateRef = ref<Number>(0)
            // Each step adds one full turn; the next step starts when the transition ends
            val rotate = fun() {
                rotateRef.value++
            }
            onMounted(fun() {
                // Nothing else calls rotate at first, so without this call no transition runs and
                // transitionend never fires.
                setTimeout(fun() {
                    rotate()
                }, 300)
            })
            return fun(): Any? {
                // Worked example: 0 gives 0deg. After the first step, 1 gives 360deg. When that
                // transition ends, the step sets 2, which gives 720deg. Flag 36 marks both the
                // style and the event listener as dynamic.
                return _cE("view", _uM("class" to "rotate-icon", "id" to "rotate-icon", "onTransitionend" to rotate, "style" to _nS(_uM("transform" to "rotate(" + (unref(rotateRef) * 360).toString(10) + "deg)"))), null, 36)
            }
        }
        
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        
            val styles0: Map<String, Map<String, Map<String, Any?>>>
                get() {
                    // Only the top and right borders are coloured, so the rounded box draws a
                    // partial arc and its turning can be seen.
                    return _uM("rotate-icon" to _pS(_uM("width" to 16, "height" to 16, "borderTopLeftRadius" to 100, "borderTopRightRadius" to 100, "borderBottomRightRadius" to 100, "borderBottomLeftRadius" to 100, "borderTopWidth" to 1, "borderTopStyle" to "solid", "borderTopColor" to "#AAAAAA", "borderRightWidth" to 1, "borderRightStyle" to "solid", "borderRightColor" to "#AAAAAA", "marginTop" to 0, "marginRight" to 5, "marginBottom" to 0, "marginLeft" to 5, "transitionProperty" to "transform", "transitionTimingFunction" to "linear", "transform" to "rotate(0deg)", "transitionDuration" to "1000ms")), "@TRANSITION" to _uM("rotate-icon" to _uM("property" to "transform", "timingFunction" to "linear", "duration" to "1000ms")))
                }
            
        var inheritAttrs: Boolean = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props: Map<String, Map<String, Any?>> = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = UTSArray()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
