/*
 * Holds one escape token's type, raw source and text, plus optional child tokens that default to
 * null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Escape (

  @JsonNotNull
  open var type: String, 

  @JsonNotNull
  open var raw: String, 

  @JsonNotNull
  open var text: String, 
  open var tokens: UTSArray<Any>? = null

) : UTSObject() {
}
