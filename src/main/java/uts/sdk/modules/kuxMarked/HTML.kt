/*
 * Holds an HTML token's type, raw source and text, the pre and block flags (both false by default)
 * and optional child tokens that default to null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class HTML (

  @JsonNotNull
  open var type: String, 

  @JsonNotNull
  open var raw: String, 

  @JsonNotNull
  open var pre: Boolean = false, 

  @JsonNotNull
  open var text: String, 

  @JsonNotNull
  open var block: Boolean = false, 
  open var tokens: UTSArray<Any>? = null

) : UTSObject() {
}
