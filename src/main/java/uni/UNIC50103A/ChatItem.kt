/*
 * Reactive chat entry holding its id, title, state, inputContent, message list and update time.
 * __v_create returns a ChatItemReactiveObject built from this item and the readonly, shallow and
 * skip flags.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.UTSReactiveObject
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray

    open class ChatItem(
        @JsonNotNull
        open var id: String,
        @JsonNotNull
        open var title: String,
        @JsonNotNull
        open var state: String,
        @JsonNotNull
        open var inputContent: String,
        @JsonNotNull
        open var msgList: UTSArray<MsgItem>,
        @JsonNotNull
        open var update_time: Number
    ) : UTSReactiveObject() {
        override fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject {
            return ChatItemReactiveObject(this, __v_isReadonly, __v_isShallow, __v_skip)
        }
    }
