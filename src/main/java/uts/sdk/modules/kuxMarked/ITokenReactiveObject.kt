/*
 * Wraps an IToken so that every property read and write goes through the reactive helpers, while
 * the real values live on the wrapped raw object. Each getter passes the raw object, the key name,
 * the current value and the readonly and shallow flags to _tRG. Each setter first asks __v_canSet,
 * writes to the raw object and then hands the old and new values to _tRS.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uniapp.vue.IUTSReactive
import io.dcloud.uniapp.vue._tRG
import io.dcloud.uniapp.vue._tRS

internal class ITokenReactiveObject(
  override var `__v_raw`: IToken,
  override var `__v_isReadonly`: Boolean,
  override var `__v_isShallow`: Boolean,
  override var `__v_skip`: Boolean
) : IToken(`__v_raw`.uniqueId, `__v_raw`.text, `__v_raw`.className), IUTSReactive<IToken> {
  /**
   * Builds a second wrapper over the same raw object, so writes through either wrapper land on one
   * shared IToken.
   */
  override fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): ITokenReactiveObject {
    return ITokenReactiveObject(`__v_raw`, __v_isReadonly, __v_isShallow, __v_skip)
  }
  override var uniqueId: String?
    get() {
      return _tRG(`__v_raw`, "uniqueId", `__v_raw`.uniqueId, `__v_isReadonly`, this.`__v_isShallow`)
    }
    set(value) {
      // A refused write is dropped silently: the raw object keeps its value and _tRS is not
      // called.
      if (!this.__v_canSet("uniqueId")) {
        return
      }
      // The old value is read before the write because _tRS needs both the old and the new value.
      val old_uniqueId = `__v_raw`.uniqueId
      `__v_raw`.uniqueId = value
      _tRS(`__v_raw`, "uniqueId", old_uniqueId, value)
    }
  override var text: String
    get() {
      return _tRG(`__v_raw`, "text", `__v_raw`.text, `__v_isReadonly`, this.`__v_isShallow`)
    }
    set(value) {
      if (!this.__v_canSet("text")) {
        return
      }
      val old_text = `__v_raw`.text
      `__v_raw`.text = value
      _tRS(`__v_raw`, "text", old_text, value)
    }
  override var className: String
    get() {
      return _tRG(`__v_raw`, "className", `__v_raw`.className, `__v_isReadonly`, this.`__v_isShallow`)
    }
    set(value) {
      if (!this.__v_canSet("className")) {
        return
      }
      val old_className = `__v_raw`.className
      `__v_raw`.className = value
      _tRS(`__v_raw`, "className", old_className, value)
    }
}
