/*
 * Holds a heading token's type, raw source, numeric depth and text; unlike Escape, HTML and Hr,
 * its child token list is required.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Heading (

  @JsonNotNull
  open var type: String, 

  @JsonNotNull
  open var raw: String, 

  @JsonNotNull
  open var depth: Number, 

  @JsonNotNull
  open var text: String, 

  @JsonNotNull
  open var tokens: UTSArray<Any>

) : UTSObject() {
}
