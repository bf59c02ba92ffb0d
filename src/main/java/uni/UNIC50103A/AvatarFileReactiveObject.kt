/*
 * Proxies an AvatarFile for reactivity. Reads go through _tRG with the readonly and shallow flags.
 * Writes update the raw object and then pass the old and new values to _tRS. The superclass fields
 * are copied once from the raw object, but the overridden accessors use __v_raw.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.IUTSReactive
import io.dcloud.uniapp.vue._tRG
import io.dcloud.uniapp.vue._tRS

class AvatarFileReactiveObject(__v_raw: AvatarFile, __v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean) : AvatarFile(__v_raw.url, __v_raw.file_id), IUTSReactive<AvatarFile> {
    override var __v_raw: AvatarFile
    override var __v_isReadonly: Boolean
    override var __v_isShallow: Boolean
    override var __v_skip: Boolean
    init {
        this.__v_raw = __v_raw
        this.__v_isReadonly = __v_isReadonly
        this.__v_isShallow = __v_isShallow
        this.__v_skip = __v_skip
    }
    /**
     * A clone shares the same raw object, so only the flags differ.
     */
    override fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): AvatarFileReactiveObject {
        return AvatarFileReactiveObject(this.__v_raw, __v_isReadonly, __v_isShallow, __v_skip)
    }
    override var url: String?
        get() = _tRG(__v_raw, "url", __v_raw.url, __v_isReadonly, __v_isShallow)
        set(value) {
            // A refused write returns silently, leaving __v_raw unchanged and _tRS uncalled.
            if (!__v_canSet("url")) {
                return
            }
            val oldValue = __v_raw.url
            __v_raw.url = value
            _tRS(__v_raw, "url", oldValue, value)
        }
    override var file_id: String?
        get() = _tRG(__v_raw, "file_id", __v_raw.file_id, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("file_id")) {
                return
            }
            val oldValue = __v_raw.file_id
            __v_raw.file_id = value
            _tRS(__v_raw, "file_id", oldValue, value)
        }
}
