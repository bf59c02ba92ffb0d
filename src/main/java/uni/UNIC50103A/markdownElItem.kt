/*
 * Holds one rendered markdown element as a reactive object: an id string, a type string and a list
 * of token rows. Calling __v_create turns it into a markdownElItemReactiveObject.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.UTSReactiveObject
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray

import uts.sdk.modules.kuxMarked.NodesToken

open class markdownElItem(uniqueId: String, type: String, datasList: UTSArray<UTSArray<NodesToken>>) : UTSReactiveObject() {
    @JsonNotNull
    open lateinit var uniqueId: String
    @JsonNotNull
    open lateinit var type: String
    @JsonNotNull
    open lateinit var datasList: UTSArray<UTSArray<NodesToken>>
    init {
        this.uniqueId = uniqueId
        this.type = type
        this.datasList = datasList
    }
    /**
     * Does not copy the item. It passes this instance as the raw object and forwards the three
     * flags unchanged, so the wrapper reads and writes this item's fields.
     */
    open override fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject {
        return markdownElItemReactiveObject(this, __v_isReadonly, __v_isShallow, __v_skip)
    }
}
