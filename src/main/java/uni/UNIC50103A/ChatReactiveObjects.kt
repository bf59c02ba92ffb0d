/*
 * Wraps Chat, ChatItem and MsgItem in reactive proxies. Each proxy subclass is constructed from
 * the raw object's current field values, but every overridden property reads and writes __v_raw,
 * so those inherited copies are never used by its accessors. Reads go through _tRG with the key,
 * the raw value and the readonly and shallow flags. Writes ask __v_canSet first, then store on the
 * raw object and hand the old and new value to _tRS. __v_clone keeps the same raw object and
 * changes only the flags, so all clones of one object share its state.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.IUTSReactive
import io.dcloud.uniapp.vue._tRG
import io.dcloud.uniapp.vue._tRS
import io.dcloud.uts.UTSArray

/** Reactive proxy for Chat: reads and writes go to __v_raw through _tRG/_tRS. */
class ChatReactiveObject(__v_raw: Chat, __v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean) : Chat(__v_raw.datas, __v_raw.activeId), IUTSReactive<Chat> {
    /**
     * __v_raw is the only store of state. The proxy's inherited fields exist only to satisfy the
     * superclass constructor.
     */
    override var __v_raw: Chat = __v_raw
    override var __v_isReadonly: Boolean = __v_isReadonly
    override var __v_isShallow: Boolean = __v_isShallow
    override var __v_skip: Boolean = __v_skip
    /**
     * A clone wraps this.__v_raw rather than this, so cloning never nests a proxy inside a proxy.
     */
    override fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): ChatReactiveObject {
        return ChatReactiveObject(this.__v_raw, __v_isReadonly, __v_isShallow, __v_skip)
    }
    /**
     * The getter gives _tRG the key "datas", the raw array and both flags, so tracking is keyed on
     * the raw object, not on this proxy.
     */
    override var datas: UTSArray<ChatItem>
        get() = _tRG(__v_raw, "datas", __v_raw.datas, __v_isReadonly, __v_isShallow)
        set(value) {
            // When __v_canSet refuses, the write is dropped without an error and __v_raw keeps its
            // old value.
            if (!__v_canSet("datas")) {
                return
            }
            // The old value is read before the store so _tRS gets both values. Swapping these two
            // lines would pass the new value twice.
            val oldValue = __v_raw.datas
            __v_raw.datas = value
            _tRS(__v_raw, "datas", oldValue, value)
        }
    /**
     * activeId follows the same read, gate, store and notify order as datas.
     */
    override var activeId: String
        get() = _tRG(__v_raw, "activeId", __v_raw.activeId, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("activeId")) {
                return
            }
            val oldValue = __v_raw.activeId
            __v_raw.activeId = value
            _tRS(__v_raw, "activeId", oldValue, value)
        }
}

/** Reactive proxy for ChatItem. */
class ChatItemReactiveObject(__v_raw: ChatItem, __v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean) : ChatItem(__v_raw.id, __v_raw.title, __v_raw.state, __v_raw.inputContent, __v_raw.msgList, __v_raw.update_time), IUTSReactive<ChatItem> {
    /**
     * The constructor call copies ChatItem's six fields in constructor order. A new ChatItem field
     * needs both an argument there and its own overriding accessor here, or reads of it would
     * return the stale constructor copy instead of __v_raw.
     */
    override var __v_raw: ChatItem = __v_raw
    override var __v_isReadonly: Boolean = __v_isReadonly
    override var __v_isShallow: Boolean = __v_isShallow
    override var __v_skip: Boolean = __v_skip
    override fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): ChatItemReactiveObject {
        return ChatItemReactiveObject(this.__v_raw, __v_isReadonly, __v_isShallow, __v_skip)
    }
    /**
     * Every setter below repeats one pattern: gate with __v_canSet, keep oldValue, store on
     * __v_raw, then call _tRS. The key string must match the one its getter passes to _tRG.
     */
    override var id: String
        get() = _tRG(__v_raw, "id", __v_raw.id, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("id")) {
                return
            }
            val oldValue = __v_raw.id
            __v_raw.id = value
            _tRS(__v_raw, "id", oldValue, value)
        }
    override var title: String
        get() = _tRG(__v_raw, "title", __v_raw.title, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("title")) {
                return
            }
            val oldValue = __v_raw.title
            __v_raw.title = value
            _tRS(__v_raw, "title", oldValue, value)
        }
    override var state: String
        get() = _tRG(__v_raw, "state", __v_raw.state, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("state")) {
                return
            }
            val oldValue = __v_raw.state
            __v_raw.state = value
            _tRS(__v_raw, "state", oldValue, value)
        }
    override var inputContent: String
        get() = _tRG(__v_raw, "inputContent", __v_raw.inputContent, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("inputContent")) {
                return
            }
            val oldValue = __v_raw.inputContent
            __v_raw.inputContent = value
            _tRS(__v_raw, "inputContent", oldValue, value)
        }
    /**
     * Only replacing the whole msgList goes through this setter. Pushing into the array the getter
     * returns never calls it.
     */
    override var msgList: UTSArray<MsgItem>
        get() = _tRG(__v_raw, "msgList", __v_raw.msgList, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("msgList")) {
                return
            }
            val oldValue = __v_raw.msgList
            __v_raw.msgList = value
            _tRS(__v_raw, "msgList", oldValue, value)
        }
    /**
     * update_time is a Number, and it is stored and passed to _tRS as given, with no conversion.
     */
    override var update_time: Number
        get() = _tRG(__v_raw, "update_time", __v_raw.update_time, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("update_time")) {
                return
            }
            val oldValue = __v_raw.update_time
            __v_raw.update_time = value
            _tRS(__v_raw, "update_time", oldValue, value)
        }
}

/** Reactive proxy for MsgItem. */
class MsgItemReactiveObject(__v_raw: MsgItem, __v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean) : MsgItem(__v_raw._id, __v_raw.body, __v_raw.from_uid, __v_raw.about_msg_id, __v_raw.error_msg, __v_raw.thinkContent, __v_raw.markdownElList, __v_raw.rendered), IUTSReactive<MsgItem> {
    /**
     * All eight MsgItem fields are copied in constructor order, so this argument list must stay in
     * step with MsgItem's primary constructor.
     */
    override var __v_raw: MsgItem = __v_raw
    override var __v_isReadonly: Boolean = __v_isReadonly
    override var __v_isShallow: Boolean = __v_isShallow
    override var __v_skip: Boolean = __v_skip
    override fun __v_clone(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): MsgItemReactiveObject {
        return MsgItemReactiveObject(this.__v_raw, __v_isReadonly, __v_isShallow, __v_skip)
    }
    /**
     * _id is nullable and its setter accepts null. The key passed to _tRG and _tRS keeps the
     * leading underscore, matching the property name exactly.
     */
    override var _id: String?
        get() = _tRG(__v_raw, "_id", __v_raw._id, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("_id")) {
                return
            }
            val oldValue = __v_raw._id
            __v_raw._id = value
            _tRS(__v_raw, "_id", oldValue, value)
        }
    override var body: String
        get() = _tRG(__v_raw, "body", __v_raw.body, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("body")) {
                return
            }
            val oldValue = __v_raw.body
            __v_raw.body = value
            _tRS(__v_raw, "body", oldValue, value)
        }
    override var from_uid: String
        get() = _tRG(__v_raw, "from_uid", __v_raw.from_uid, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("from_uid")) {
                return
            }
            val oldValue = __v_raw.from_uid
            __v_raw.from_uid = value
            _tRS(__v_raw, "from_uid", oldValue, value)
        }
    override var about_msg_id: String?
        get() = _tRG(__v_raw, "about_msg_id", __v_raw.about_msg_id, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("about_msg_id")) {
                return
            }
            val oldValue = __v_raw.about_msg_id
            __v_raw.about_msg_id = value
            _tRS(__v_raw, "about_msg_id", oldValue, value)
        }
    override var error_msg: String?
        get() = _tRG(__v_raw, "error_msg", __v_raw.error_msg, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("error_msg")) {
                return
            }
            val oldValue = __v_raw.error_msg
            __v_raw.error_msg = value
            _tRS(__v_raw, "error_msg", oldValue, value)
        }
    override var thinkContent: String?
        get() = _tRG(__v_raw, "thinkContent", __v_raw.thinkContent, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("thinkContent")) {
                return
            }
            val oldValue = __v_raw.thinkContent
            __v_raw.thinkContent = value
            _tRS(__v_raw, "thinkContent", oldValue, value)
        }
    /**
     * Swapping the whole block list goes through this setter. Editing the list in place bypasses
     * it.
     */
    override var markdownElList: UTSArray<markdownElItem>
        get() = _tRG(__v_raw, "markdownElList", __v_raw.markdownElList, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("markdownElList")) {
                return
            }
            val oldValue = __v_raw.markdownElList
            __v_raw.markdownElList = value
            _tRS(__v_raw, "markdownElList", oldValue, value)
        }
    /**
     * rendered is a plain flag with the same gate, store and notify order as the other fields.
     */
    override var rendered: Boolean
        get() = _tRG(__v_raw, "rendered", __v_raw.rendered, __v_isReadonly, __v_isShallow)
        set(value) {
            if (!__v_canSet("rendered")) {
                return
            }
            val oldValue = __v_raw.rendered
            __v_raw.rendered = value
            _tRS(__v_raw, "rendered", oldValue, value)
        }
}
