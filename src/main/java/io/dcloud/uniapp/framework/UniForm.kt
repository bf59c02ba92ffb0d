/*
 * Turns taps inside the form into submit or reset. The click handler climbs from the tapped
 * element toward the form's root, and the first formType attribute it meets decides what happens.
 * Both actions use fields(), a depth-first walk of the tree under the root that collects every
 * element with a non-empty name. They then pick what to do by the element's class. Values are read
 * and written through hooks on the field elements, like the ones UniSlider sets in its onMounted.
 */
package io.dcloud.uniapp.framework

import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.renderSlot
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/**
 * `<form>`: a tap on a descendant with `form-type="submit"` emits `submit` with the values of the named
 * fields below it (checkbox-group, radio-group, checkbox, switch, slider, read through the value hooks on their
 * elements); `form-type="reset"` puts each field back to its initial value and emits `reset`.
 */
open class UniForm(__ins: ComponentInternalInstance): VueComponent(__ins) {
    open var _onClick = ::gen__onClick_fn
    /**
     * The walk stops at the form's own root, so a formType on the root or above it is ignored. The
     * innermost marked element wins: a submit element inside a reset element submits.
     */
    open fun gen__onClick_fn(e: UniEvent) {
        var node: UniElement? = e.target
        while (node != null && node !== this.`$el`) {
            when (node.getAttribute("formType")) {
                "submit" -> return this.submit()
                "reset" -> return this.reset()
            }
            node = node.parentNode
        }
    }
    /**
     * Lists named descendants parents first, then their children, and includes named elements
     * nested inside other named elements. The root itself is never included, and the list is empty
     * before mount.
     */
    open fun fields(): UTSArray<UniElement> {
        val list = UTSArray<UniElement>()
        fun walk(el: UniElement) {
            el.children.forEach(fun(child: UniElement) {
                // A missing or non-string name counts as empty and skips the element, but its
                // children are still walked.
                if ((child.getAttribute("name") as? String ?: "").length > 0) {
                    list.push(child)
                }
                walk(child)
            })
        }
        this.`$el`?.let { walk(it) }
        return list
    }
    open fun submit() {
        val value = UTSJSONObject()
        this.fields().forEach(fun(field: UniElement) {
            // Elements of other classes are skipped and never reach the value. When two fields
            // share a name, the later one in walk order overwrites the earlier.
            val name = field.getAttribute("name") as String
            when (field) {
                is UniCheckboxGroupElement -> value[name] = field._getValue()
                is UniRadioGroupElement -> value[name] = field._getValue()
                is UniCheckboxElement -> value[name] = field._getChecked()
                is UniSwitchElement -> value[name] = field.value
                is UniSliderElement -> value[name] = field._getValue()
            }
        })
        // Emitted once after the whole walk, even when no field matched, in which case the value
        // is an empty object.
        this.`$emit`("submit", initUniCustomEvent(this.`$el`!!, UniFormSubmitEvent(value)))
    }
    open fun reset() {
        this.fields().forEach(fun(field: UniElement) {
            when (field) {
                is UniCheckboxGroupElement -> field._setValue(field._initialValue)
                is UniRadioGroupElement -> field._setValue(field._initialValue)
                is UniCheckboxElement -> field._setChecked(field._initialChecked)
                is UniSwitchElement -> field.value = field._initialValue
                is UniSliderElement -> field._setValue(field._initialValue)
            }
        })
        // The event carries no values; listeners must read the fields themselves if they need
        // them.
        this.`$emit`("reset", initUniCustomEvent(this.`$el`!!, UniFormResetEvent()))
    }
    override fun `$render`(): Any? {
        // The listener sits on the root view, so taps on any slotted descendant bubble up to it.
        return _cE("view", _uM("class" to "uni-form", "onClick" to _onClick), _uA(
            renderSlot(this.`$slots`, "default")
        ), 8 /* PROPS */, _uA("onClick"))
    }
    companion object {
        var name = "Form"
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(UTSArray())
        }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM("submit" to null, "reset" to null)
        var props: Map<String, Map<String, Any?>> = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = UTSArray()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
