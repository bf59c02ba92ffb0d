/*
 * Carries three lexer flags, inLink, inRawBlock and top, each false unless set.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class I_LexerState (

  @JsonNotNull
  open var inLink: Boolean = false, 

  @JsonNotNull
  open var inRawBlock: Boolean = false, 

  @JsonNotNull
  open var top: Boolean = false

) : UTSObject() {
}
