/*
 * Pairs a required source string with a required NodesToken array.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class I_LexerInlineQueue (

  @JsonNotNull
  open var src: String, 

  @JsonNotNull
  open var tokens: UTSArray<NodesToken>

) : UTSObject() {
}
