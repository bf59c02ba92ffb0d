/*
 * Wraps a markdownElItem so that every read and write of its three properties goes through the
 * reactive helpers, while the data stays in the wrapped raw instance. A getter passes the raw
 * value, its key and the readonly and shallow flags to _tRG and returns the result. A setter first
 * asks __v_canSet, then writes to the raw object and passes the key with the old and new values to
 * _tRS. Clones share the same raw object.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.IUTSReactive
import io.dcloud.uniapp.vue._tRG
import io.dcloud.uniapp.vue._tRS
import io.dcloud.uts.UTSArray

import uts.sdk.modules.kuxMarked.NodesToken

class markdownElItemReactiveObject : markdownElItem, IUTSReactive<markdownElItem> {
    override var __v_raw: markdownElItem
    override var __v_isReadonly: Boolean
    override var __v_isShallow: Boolean
    override var __v_skip: Boolean
    constructor(__v_raw: markdownElItem, __v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean) : super(__v_raw.uniqueId, __v_raw.type, __v_raw.datasList) {
        this.__v_raw = __v_raw
        this.__v_isReadonly = __v_isReadonly
        this.__v_isShallow = __v_isShallow
        this.__v_skip = __v_skip
    }
    /**
     * Builds a new wrapper over the same __v_raw with other flags, so writes through either
     * wrapper end up in one object.
     */
    override fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): markdownElItemReactiveObject {
        return markdownElItemReactiveObject(this.__v_raw, __v_isReadonly, __v_isShallow, __v_skip)
    }
    override var uniqueId: String
        get() {
            return _tRG(this.__v_raw, "uniqueId", this.__v_raw.uniqueId, this.__v_isReadonly, this.__v_isShallow)
        }
        set(value) {
            // When __v_canSet rejects the key, the assignment is dropped without an error and _tRS
            // is not called.
            if (!this.__v_canSet("uniqueId")) {
                return 
            }
            // The old value is read before the write so that _tRS gets both. For example, changing
            // type from "a" to "b" passes "a" and then "b".
            val oldValue = this.__v_raw.uniqueId
            this.__v_raw.uniqueId = value
            _tRS(this.__v_raw, "uniqueId", oldValue, value)
        }
    override var type: String
        get() {
            return _tRG(this.__v_raw, "type", this.__v_raw.type, this.__v_isReadonly, this.__v_isShallow)
        }
        set(value) {
            if (!this.__v_canSet("type")) {
                return 
            }
            val oldValue = this.__v_raw.type
            this.__v_raw.type = value
            _tRS(this.__v_raw, "type", oldValue, value)
        }
    override var datasList: UTSArray<UTSArray<NodesToken>>
        get() {
            return _tRG(this.__v_raw, "datasList", this.__v_raw.datasList, this.__v_isReadonly, this.__v_isShallow)
        }
        set(value) {
            if (!this.__v_canSet("datasList")) {
                return 
            }
            val oldValue = this.__v_raw.datasList
            this.__v_raw.datasList = value
            _tRS(this.__v_raw, "datasList", oldValue, value)
        }
}
