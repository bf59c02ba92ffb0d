/*
 * Holds a token with only a type and raw source, plus optional child tokens that default to null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Hr (

  @JsonNotNull
  open var type: String, 

  @JsonNotNull
  open var raw: String, 
  open var tokens: UTSArray<Any>? = null

) : UTSObject() {
}
