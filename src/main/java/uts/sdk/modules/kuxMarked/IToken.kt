/*
 * Holds a token's optional unique id, its text and its class name as an object that the reactive
 * layer can wrap.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uniapp.vue.UTSReactiveObject
import io.dcloud.uts.JsonNotNull

open class IToken (
  open var uniqueId: String? = null,

  @JsonNotNull
  open var text: String, 

  @JsonNotNull
  open var className: String

) : UTSReactiveObject() {
  /**
   * Passes this instance itself, along with the three flags, into the wrapper.
   */
  override fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject {
    return ITokenReactiveObject(this, __v_isReadonly, __v_isShallow, __v_skip)
  }
}
