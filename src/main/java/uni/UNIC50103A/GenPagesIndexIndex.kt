/*
 * Renders the chat page from the shared uniAi store. setup holds one local flag, menuOpen, and
 * returns a render function that reads uniAi.currentChat again on every render. While the flag is
 * true the whole body is the menu component, whose close event clears the flag. Otherwise a keyed
 * fragment holds the header, the scrolling message list, the input and the tool bar. Typing writes
 * into the current chat's inputContent, so the draft is kept in the store rather than in the page.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.framework.Page
import io.dcloud.uniapp.ui.component.UniInputEvent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.Fragment
import io.dcloud.uniapp.vue.RenderHelpers
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._cV
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uniapp.vue.ref
import io.dcloud.uniapp.vue.unref
import io.dcloud.uniapp.vue.shared._nC
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/**
 * The chat page (the entry): a header with the menu button and the chat's title, the current
 * chat's messages (the user's as text, the AI's through UniAiXMsg), the input bound to the chat's
 * inputContent and the tool bar. The menu opens in place of the chat and closes on close-menu.
 */
open class GenPagesIndexIndex : Page {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    companion object {
        var setup: (GenPagesIndexIndex) -> Any? = fun(__props: GenPagesIndexIndex): Any? {
            // menuOpen lives only in this page, not in uniAi, so it starts false each time the
            // page is created.
            val menuOpen = ref(false)
            // With no current chat, the safe call skips the write and the typed text is kept
            // nowhere. The input's value is bound to chat?.inputContent ?: "".
            val onInput = fun(e: UniInputEvent) {
                uniAi.currentChat?.inputContent = e.detail.value
            }
            return fun(): Any? {
                // chat is read inside the render function rather than in setup, so each render
                // uses whichever chat is current at that moment.
                val chat = uniAi.currentChat
                return _cE("view", _uM("class" to _nC(_uA("chat-page", "ui-theme-" + unref(uiTheme)))), _uA(
                    if (unref(menuOpen)) {
                        // The keys 0 and 1 tell the two branches apart, so toggling the menu swaps
                        // one subtree for the other instead of patching it.
                        _cV(unref(GenUniModulesUniAiXComponentsUniAiMenuClass), _uM("key" to 0, "onCloseMenu" to fun() {
                            menuOpen.value = false
                        }))
                    } else {
                        _cE(Fragment, _uM("key" to 1), _uA(
                            _cE("view", _uM("class" to "page-header"), _uA(
                                _cE("text", _uM("class" to "menu-btn", "onClick" to fun() {
                                    menuOpen.value = true
                                }), "\u2630"),
                                _cE("text", _uM("class" to "chat-title"), chat?.title ?: "")
                            )),
                            _cE("scroll-view", _uM("class" to "msg-list", "scroll-y" to true), _uA(
                                _cE(Fragment, null, RenderHelpers.renderList(chat?.msgList, fun(msg, _, _, _): Any {
                                    // A message whose from_uid equals USER_UID renders as plain
                                    // text. Any other sender goes to UniAiXMsg with the whole
                                    // MsgItem. Both take _id as key, so a message with a null _id
                                    // gets a null key.
                                    return if (msg.from_uid == USER_UID) {
                                        _cE("text", _uM("key" to msg._id, "class" to "user-msg"), msg.body)
                                    } else {
                                        _cV(unref(GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsgClass), _uM("key" to msg._id, "msg" to msg))
                                    }
                                }))
                            )),
                            _cE("input", _uM("class" to "input", "value" to (chat?.inputContent ?: ""), "placeholder" to "有什么问题尽管问我", "onInput" to onInput)),
                            _cV(unref(GenUniModulesUniAiXComponentsInputToolBarClass))
                        ))
                    }
                ))
            }
        }
        /**
         * styles normalises styles0 on first use, while styles0 rebuilds its map on every get.
         */
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                // chat-page and msg-list both use flex 1 1 0%, so the message list takes the
                // height left over after the header, the input and the tool bar.
                return _uM("chat-page" to _pS(_uM("flexGrow" to 1, "flexShrink" to 1, "flexBasis" to "0%", "paddingLeft" to 10, "paddingRight" to 10)), "page-header" to _pS(_uM("flexDirection" to "row", "paddingTop" to 8, "paddingBottom" to 8)), "menu-btn" to _pS(_uM("fontSize" to 20, "marginRight" to 12)), "chat-title" to _pS(_uM("fontSize" to 17)), "msg-list" to _pS(_uM("flexGrow" to 1, "flexShrink" to 1, "flexBasis" to "0%")), "user-msg" to _pS(_uM("marginTop" to 10, "marginBottom" to 10, "backgroundColor" to "#e8f0fe", "paddingTop" to 6, "paddingBottom" to 6, "paddingLeft" to 10, "paddingRight" to 10)), "input" to _pS(_uM("marginTop" to 8, "fontSize" to 15)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
