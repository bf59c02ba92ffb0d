/*
 * Groups three sets of block-level regular expressions under the names normal, gfm and pedantic,
 * and all three must be given to the constructor.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Block : UTSObject {
    @JsonNotNull
    open lateinit var normal: BlockNormal
    @JsonNotNull
    open lateinit var gfm: BlockGfm
    @JsonNotNull
    open lateinit var pedantic: BlockPedantic
    constructor(normal: BlockNormal, gfm: BlockGfm, pedantic: BlockPedantic) : super() {
        this.normal = normal
        this.gfm = gfm
        this.pedantic = pedantic
    }
}
