/*
 * Groups a required Block value with a required Inline value.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class I_LexerRules (

  @JsonNotNull
  open var block: Block, 

  @JsonNotNull
  open var inline: Inline

) : UTSObject() {
}
