/*
 * Renders one chat message as a Vue component: an avatar, then either the message's error text or
 * its think section, markdown blocks and a status line, and finally a tool bar. The msg prop is
 * cast to MsgItem and held in msgRef. The render closure walks markdownElList, then each item's
 * datasList, then each token array, and picks a table, code, math, rule or text view from
 * item.type. Two computed values read the shared uniAi object: the current chat's state and the
 * last AI message. Together they decide which status notice appears and whether the tool bar is
 * hidden. thinkOpen is local state; the think header flips it and sends the new value to the
 * parent through the changeThinkContent event.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.extapi.navigateTo
import io.dcloud.uniapp.framework.extapi.NavigateToOptions
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.Fragment
import io.dcloud.uniapp.vue.RenderHelpers
import io.dcloud.uniapp.vue.VNode
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue._cC
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._cV
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uniapp.vue.computed
import io.dcloud.uniapp.vue.getCurrentInstance
import io.dcloud.uniapp.vue.ref
import io.dcloud.uniapp.vue.resolveEasyComponent
import io.dcloud.uniapp.vue.unref
import io.dcloud.uniapp.vue.watch
import io.dcloud.uniapp.vue.shared._nC
import io.dcloud.uniapp.vue.shared._tD
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.console
import io.dcloud.uts.encodeURIComponent
import io.dcloud.uts.toString
import io.dcloud.uts.wrapUTSPromise

import uts.sdk.modules.kuxMarked.I_Marked
import uts.sdk.modules.kuxMarked.IToken
import uts.sdk.modules.kuxMarked.useMarked

/**
 * The framework reads setup, styles and the option maps from the companion object when it builds
 * an instance; props are reached through the $props delegate.
 */
open class GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins)
    /**
     * The prop is declared as Any, but setup casts it with as MsgItem, so any other value throws
     * ClassCastException when setup runs.
     */
    open var msg: Any by `$props`
    companion object {
        /**
         * setup runs once per instance. It builds the reactive state and returns the render
         * closure, which runs again whenever a reactive value it read changes.
         */
        var setup: (__props: GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg) -> Any? = fun(__props): Any? {
            // The !! makes setup fail at once if it is called outside an active component
            // instance.
            val __ins = getCurrentInstance()!!
            val _ctx = __ins.proxy as GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg
            val _cache = __ins.renderCache
            val parser: I_Marked = useMarked()
            // msgRef is created once from the prop's value at setup. Nothing below reassigns
            // msgRef.value, so the view keeps following the object it first received and shows
            // updates only through changes to that object's fields.
            val msgRef = ref<MsgItem>(__props.msg as MsgItem)
            // A null or empty url does nothing, so text tokens without an href can be tapped
            // safely. Any other url is encoded after "url=" in the module's webview page path, so
            // its own query and fragment stay whole, and that page is opened with navigateTo.
            fun openWebview(url: String?) {
                if (url != null && url.length > 0) {
                    console.error("url", url)
                    navigateTo(NavigateToOptions(
                        url = "/uni_modules/uni-ai-x/pages/common/webview/webview?url=" + encodeURIComponent(url),
                        fail = fun(err){
                            // A failed navigation is only logged, and the user gets no feedback.
                            console.error(err)
                        }
                    ))
                }
            }
            val parseIndex = ref<Number>(0)
            val parseLock = ref<Boolean>(false)
            val readyParseMd = ref<String>("")
            // thinkOpen starts false. While it is true, the think text box gets the
            // hideThinkContent class, which styles0 collapses to zero height and margin, and the
            // arrow icon shows "down". The first tap therefore hides the reasoning text that is
            // visible at first.
            val thinkOpen = ref<Boolean>(false)
            val readyParseMdIndex = ref<Number>(0)
            val parseMdIndex = ref<Number>(0)
            // The !! means this computed value throws if no current chat exists when it is first
            // read. The render compares the result against "processing", "stop" and "none".
            val chatState = computed(fun(): String {
                return uniAi.currentChat!!.state
            })
            // The result is true only for the message whose _id matches the global last AI
            // message. When there is no last AI message, the left side is null, so the result is
            // false unless this message's _id is also null.
            val isLastAiMsg = computed(fun(): Boolean {
                val lastAiMsg = uniAi.lastAiMsg
                return lastAiMsg?._id == msgRef.value._id
            })
            // Flips thinkOpen first and then emits the new value, so listeners get the state the
            // view is about to show. For example, false becomes true, and true is emitted.
            fun toggleThink() {
                thinkOpen.value = !thinkOpen.value
                __ins.emit("changeThinkContent", thinkOpen.value)
            }
            watch(fun(): String { return msgRef.value.body }, fun(msgBody: String): UTSPromise<Unit> {
                return wrapUTSPromise(suspend w@{
                    // When the body becomes empty, the two markdown index counters go back to 0
                    // and parseLock is released, so these refs start again from their initial
                    // values.
                    if (msgBody.length == 0) {
                        readyParseMdIndex.value = 0
                        parseMdIndex.value = 0
                        parseLock.value = false
                    }
                    if (chatState.value == "processing") {}
                })
            });
            watch(chatState, fun(value: String) {
                if (value == "completed") {} else if (value == "stop") {}
            });
            // Every render resolves the child components again and rebuilds the whole tree from
            // msgRef and the computed values.
            return fun(): Any? {
                // resolveEasyComponent looks each child up by tag name, with the generated class
                // given as the component to use.
                val _component_uni_icons = resolveEasyComponent("uni-icons", GenUniModulesUniIconsComponentsUniIconsUniIconsClass)
                val _component_uni_ai_msg_table = resolveEasyComponent("uni-ai-msg-table", GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTableClass)
                val _component_uni_ai_msg_code = resolveEasyComponent("uni-ai-msg-code", GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCodeClass)
                val _component_katex_el = resolveEasyComponent("katex-el", GenUniModulesUniAiXComponentsKatexElKatexElClass)
                val _component_uni_rotate_icon = resolveEasyComponent("uni-rotate-icon", GenUniModulesUniAiXComponentsUniRotateIconUniRotateIconClass)
                // The root class joins "msg-root" with "ui-theme-" plus the current uiTheme value.
                // For example, "dark" gives "ui-theme-dark", which selects that theme's CSS
                // variable set in styles0.
                return _cE("view", _uM("class" to _nC(_uA("msg-root", _uA("ui-theme-" + unref(uiTheme))))), _uA(
                    _cE("image", _uM("class" to "avatar", "src" to AI_AVATAR)),
                    if (unref(msgRef).error_msg != null) {
                        // A non-null error_msg replaces all content: the think section, markdown
                        // and status line are skipped. The tool bar condition below is still
                        // checked.
                        _cE("text", _uM("key" to 0, "class" to "error-msg"), _tD(unref(msgRef).error_msg), 1)
                    } else {
                        // The sibling branches have fixed keys 0, 1 and 2, so switching between
                        // the error branch and the content branch replaces nodes instead of
                        // patching one into the other.
                        _cE(Fragment, _uM("key" to 1), _uA(
                            if (unref(msgRef).thinkContent != null) {
                                // The think section appears whenever thinkContent is non-null,
                                // even when it is an empty string.
                                _cE("view", _uM("key" to 0, "class" to "think-content"), _uA(
                                    _cE("view", _uM("class" to "header", "onClick" to ::toggleThink), _uA(
                                        _cE("text", _uM("class" to "title"), "深度思考 \u00A0"),
                                        _cV(_component_uni_icons, _uM("type" to if (unref(thinkOpen)) {
                                            "down"
                                        } else {
                                            "up"
                                        }, "size" to "14", "color" to "#888"), null, 8, _uA(
                                            "type"
                                        ))
                                    )),
                                    _cE("view", _uM("class" to _nC(_uA("text-box", _uM("hideThinkContent" to unref(thinkOpen))))), _uA(
                                        _cE("text", _uM("class" to "text", "decode" to true), _tD(unref(msgRef).thinkContent), 1)
                                    ), 2)
                                ))
                            } else {
                                // A comment placeholder stands in for the missing branch, so later
                                // siblings keep the same positions between renders.
                                _cC("v-if", true)
                            },
                            _cE(Fragment, null, RenderHelpers.renderList(unref(msgRef).markdownElList, fun(item, index2, __index2, _cached2): VNode {
                                return _cE(Fragment, _uM("key" to index2), _uA(
                                    _cE(Fragment, null, RenderHelpers.renderList(item.datasList, fun(array, index3, __index3, _cached3): VNode {
                                        return _cE(Fragment, _uM("key" to index3), _uA(
                                            if (item.type == "table") {
                                                // Tables are drawn as one table component per token,
                                                // keyed only by the token's index within its array.
                                                _cE(Fragment, _uM("key" to 0), RenderHelpers.renderList(array, fun(token, _tableIndex, __index, _cached): VNode {
                                                    return _cV(_component_uni_ai_msg_table, _uM("class" to "table-box", "key" to _tableIndex, "table-node" to token), null, 8, _uA(
                                                        "table-node"
                                                    ))
                                                }), 128)
                                            } else {
                                                if (item.type == "code") {
                                                    _cE(Fragment, _uM("key" to 1), RenderHelpers.renderList(array, fun(token, token_index, __index, _cached): VNode {
                                                        // Code blocks are keyed by uniqueId plus the index
                                                        // in base 10; for example, uniqueId "m1" with index
                                                        // 2 gives "m12". A null codeTokens becomes an empty
                                                        // array, so the child always receives an array.
                                                        return _cV(_component_uni_ai_msg_code, _uM("class" to "code-box", "key" to item.uniqueId + token_index.toString(10), "codeTokens" to if (token.codeTokens == null) {
                                                            _uA<UTSArray<IToken>>()
                                                        } else {
                                                            token.codeTokens
                                                        }, "codeText" to token.text, "language" to token.lang, "href" to token.href), null, 8, _uA(
                                                            "codeTokens",
                                                            "codeText",
                                                            "language",
                                                            "href"
                                                        ))
                                                    }), 128)
                                                } else {
                                                    if (item.type == "math") {
                                                        _cE(Fragment, _uM("key" to 2), RenderHelpers.renderList(array, fun(token, token_index, __index, _cached): VNode {
                                                            // Math tokens pass their prepared html and href to
                                                            // katex-el, and the key is built the same way as for
                                                            // code blocks.
                                                            return _cV(_component_katex_el, _uM("key" to item.uniqueId + token_index.toString(10), "html" to token.html, "href" to token.href), null, 8, _uA(
                                                                "html",
                                                                "href"
                                                            ))
                                                        }), 128)
                                                    } else {
                                                        if (item.type == "hr") {
                                                            // Each hr token becomes an empty one-pixel view; the
                                                            // token's own fields are not read.
                                                            _cE(Fragment, _uM("key" to 3), RenderHelpers.renderList(array, fun(hrToken, hr_index, __index, _cached): VNode {
                                                                return _cE("view", _uM("key" to item.uniqueId + hr_index.toString(10), "class" to "hr-box"))
                                                            }), 128)
                                                        } else {
                                                            // All other types share one text container whose
                                                            // class is built from the type. For example,
                                                            // "heading" gives "text heading-box" and "list"
                                                            // gives "text list-box list-content". A null type
                                                            // throws at the !!.
                                                            _cE("text", _uM("key" to 4, "decode" to true, "class" to _nC(_uA(
                                                                "text",
                                                                """${item.type!!}-box${if (item.type!! == "list") {
                                                                    " list-content"
                                                                } else {
                                                                    ""
                                                                }}"""
                                                            ))), _uA(
                                                                _cE(Fragment, null, RenderHelpers.renderList(array, fun(token, __index, __key, _cached): VNode {
                                                                    // Each token becomes a nested text node with its own
                                                                    // class_, or no class when class_ is null. Tapping
                                                                    // the node calls openWebview with the token's href,
                                                                    // and a null href makes the tap do nothing.
                                                                    return _cE("text", _uM("key" to item.uniqueId + __index.toString(10), "class" to _nC(token.class_ ?: ""), "onClick" to fun(){
                                                                        openWebview(token.href)
                                                                    }, "decode" to true), _tD(token.text), 11, _uA(
                                                                        "onClick"
                                                                    ))
                                                                }), 128)
                                                            ), 2)
                                                        }
                                                    }
                                                }
                                            }
                                        ), 64)
                                    }), 128)
                                ), 64)
                            }), 128),
                            if (unref(isLastAiMsg) && unref(msgRef).body == "") {
                                _cE(Fragment, _uM("key" to 1), _uA(
                                    if (unref(chatState) == "stop") {
                                        _cE("text", _uM("key" to 0, "class" to "stop-text"), "回答被终止")
                                    } else {
                                        _cC("v-if", true)
                                    },
                                    if (unref(chatState) == "none") {
                                        _cE("text", _uM("key" to 1, "class" to "need-try"), "错误：未回复")
                                    } else {
                                        _cC("v-if", true)
                                    },
                                    if (unref(chatState) == "processing") {
                                        _cV(_component_uni_rotate_icon, _uM("key" to 2, "class" to "loging-icon"))
                                    } else {
                                        _cC("v-if", true)
                                    }
                                ), 64)
                            } else {
                                _cC("v-if", true)
                            }
                        ), 64)
                    },
                    // The tool bar stays hidden while the last AI reply is still being produced or rendered
                    if (!(unref(isLastAiMsg) && unref(chatState) != "stop" && (unref(chatState) == "processing" || unref(msgRef).rendered == false))) {
                        // The whole message object is passed, so the tool bar reads its fields
                        // directly.
                        _cV(unref(GenUniModulesUniAiXComponentsMsgToolBarClass), _uM("key" to 2, "msg" to unref(msgRef)), null, 8, _uA(
                            "msg"
                        ))
                    } else {
                        _cC("v-if", true)
                    }
                ), 2)
            }
        }
        /**
         * The style map is built and normalized once, on first access, from styles0.
         */
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(
                styles0
            ))
        }
        /**
         * This getter builds a new map on every read; the lazy styles value reads it only once.
         */
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                // The theme classes only define CSS variables, which the other rules use through
                // var(...). A rule keyed by a selector prefix applies only inside that scope; for
                // example, "text" under ".paragraph-box " gets fontSize 18, and the "" key applies
                // without a scope. The font-face entry registers the font that the uni-ai-icon
                // class names.
                return _uM("ui-theme-light" to _pS(_uM("--bg-primary" to "#ffffff", "--bg-secondary" to "#f5f5f5", "--bg-tertiary" to "#efefef", "--text-primary" to "#333333", "--text-secondary" to "#666666", "--text-tertiary" to "#999999", "--text-disabled" to "#cccccc", "--border-primary" to "#dddddd", "--border-secondary" to "#eeeeee", "--border-color" to "#e0e0e0", "--accent-primary" to "#0066cc", "--accent-secondary" to "#4d94ff", "--accent-color" to "#007aff", "--error" to "#ff4d4f", "--warning" to "#faad14", "--success" to "#52c41a", "--shadow" to "rgba(0, 0, 0, 0.3)", "--shadow-color" to "rgba(0,0,0,0.1)")), "ui-theme-dark" to _pS(_uM("--bg-primary" to "#25282c", "--bg-secondary" to "#29292d", "--bg-tertiary" to "#3c3c3c", "--text-primary" to "#ffffff", "--text-secondary" to "#e0e0e0", "--text-tertiary" to "#b0b0b0", "--text-disabled" to "#666666", "--border-primary" to "#4a4a4a", "--border-secondary" to "#555555", "--border-color" to "#404040", "--accent-primary" to "#4d94ff", "--accent-secondary" to "#6ba4ff", "--accent-color" to "#4a9eff", "--error" to "#ff7875", "--warning" to "#ffc53d", "--success" to "#73d13d", "--shadow" to "rgba(0, 0, 0, 0.3)", "--shadow-color" to "rgba(0,0,0,0.3)")), "msg-root" to _pS(_uM("flexDirection" to "row", "flexWrap" to "wrap", "backgroundColor" to "var(--bg-primary)", "paddingTop" to 0, "paddingRight" to 45, "paddingBottom" to 0, "paddingLeft" to 45, "minHeight" to 45)), "avatar" to _uM(".msg-root " to _uM("position" to "absolute", "top" to 0, "left" to 10, "width" to 25, "height" to 25, "paddingTop" to 3, "paddingRight" to 3, "paddingBottom" to 3, "paddingLeft" to 3, "borderTopLeftRadius" to 50, "borderTopRightRadius" to 50, "borderBottomRightRadius" to 50, "borderBottomLeftRadius" to 50, "borderTopWidth" to 1, "borderRightWidth" to 1, "borderBottomWidth" to 1, "borderLeftWidth" to 1, "borderTopStyle" to "solid", "borderRightStyle" to "solid", "borderBottomStyle" to "solid", "borderLeftStyle" to "solid", "borderTopColor" to "var(--border-secondary)", "borderRightColor" to "var(--border-secondary)", "borderBottomColor" to "var(--border-secondary)", "borderLeftColor" to "var(--border-secondary)")), "header" to _uM(".msg-root .think-content " to _uM("flexDirection" to "row")), "title" to _uM(".msg-root .think-content .header " to _uM("color" to "var(--text-tertiary)")), "text-box" to _uM(".msg-root .think-content " to _uM("marginTop" to 10, "borderLeftWidth" to 3, "borderLeftStyle" to "solid", "borderLeftColor" to "var(--bg-tertiary)", "paddingLeft" to 10), ".msg-root .think-content .hideThinkContent" to _uM("marginTop" to 0, "height" to 0)), "text" to _uM(".msg-root .think-content .text-box " to _uM("textAlign" to "left", "color" to "var(--text-tertiary)"), "" to _uM("color" to "var(--text-primary)", "whiteSpace" to "normal"), ".paragraph-box " to _uM("fontSize" to 18, "whiteSpace" to "normal"), ".heading-box " to _uM("fontWeight" to "700"), ".list-box " to _uM("lineHeight" to "28px")), "error-msg" to _uM(".msg-root " to _uM("color" to "var(--error)", "fontSize" to 14, "lineHeight" to "26px", "textAlign" to "left", "width" to "100%")), "loging-icon" to _uM(".msg-root " to _uM("marginTop" to 10, "width" to 16, "height" to 16), "" to _uM("width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "stop-text" to _uM(".msg-root " to _uM("color" to "var(--text-disabled)", "fontSize" to 14, "paddingTop" to 10, "paddingRight" to 0, "paddingBottom" to 10, "paddingLeft" to 0, "textAlign" to "left", "width" to "100%")), "need-try" to _uM(".msg-root " to _uM("color" to "var(--error)", "fontSize" to 14, "paddingTop" to 10, "paddingRight" to 10, "paddingBottom" to 10, "paddingLeft" to 10, "textAlign" to "left", "width" to "100%")), "uni-ai-icon" to _pS(_uM("fontFamily" to "uniAiIconFontFamily")), "strong" to _pS(_uM("fontWeight" to "bold")), "em" to _pS(_uM("fontStyle" to "italic")), "del" to _pS(_uM("textDecorationLine" to "line-through", "color" to "var(--text-tertiary)")), "space" to _pS(_uM("height" to 10)), "link" to _pS(_uM("!color" to "var(--accent-primary)")), "blockquote-box" to _pS(_uM("paddingTop" to 5, "paddingRight" to 5, "paddingBottom" to 5, "paddingLeft" to 5, "backgroundImage" to "none", "backgroundColor" to "var(--bg-secondary)", "borderLeftWidth" to 4, "borderLeftStyle" to "solid", "borderLeftColor" to "var(--border-primary)", "width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "depth-1" to _uM(".heading-box " to _uM("fontSize" to 30, "lineHeight" to "36px")), "depth-2" to _uM(".heading-box " to _uM("fontSize" to 26, "lineHeight" to "34px")), "depth-3" to _uM(".heading-box " to _uM("fontSize" to 22, "lineHeight" to "32px")), "depth-4" to _uM(".heading-box " to _uM("fontSize" to 20, "lineHeight" to "30px")), "depth-5" to _uM(".heading-box " to _uM("fontSize" to 18, "lineHeight" to "28px")), "depth-6" to _uM(".heading-box " to _uM("fontSize" to 16, "color" to "var(--text-tertiary)", "lineHeight" to "24px")), "hr" to _pS(_uM("height" to 1, "backgroundImage" to "none", "backgroundColor" to "var(--border-primary)", "marginTop" to 10, "marginRight" to 0, "marginBottom" to 10, "marginLeft" to 0)), "list-box" to _pS(_uM("paddingLeft" to 5, "width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "list-content" to _uM(".list-box " to _uM("width" to "100%")), "list-item-content-box" to _uM(".list-box " to _uM("flexGrow" to 1, "flexShrink" to 1, "flexBasis" to "0%")), "list" to _uM(".list-box .list-item-content-box " to _uM("marginTop" to 0)), "list-item-br" to _uM(".list-box " to _uM("width" to "100%")), "list-item-index" to _uM(".list-box " to _uM("width" to 20, "fontSize" to 14, "color" to "var(--text-secondary)"), ".list-box .unordered" to _uM("color" to "var(--text-primary)")), "hr-box" to _pS(_uM("backgroundColor" to "var(--border-primary)", "height" to 1, "width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "table-box" to _pS(_uM("width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "code-box" to _pS(_uM("width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "paragraph-box" to _pS(_uM("width" to "100%", "marginTop" to 0, "marginRight" to 0, "marginBottom" to 0, "marginLeft" to 0)), "heading-box" to _pS(_uM("width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "think-content" to _pS(_uM("width" to "100%", "marginTop" to 5, "marginRight" to 0, "marginBottom" to 5, "marginLeft" to 0)), "space-box" to _pS(_uM("height" to 15)), "codespan" to _pS(_uM("color" to "var(--text-secondary)", "backgroundColor" to "var(--bg-secondary)", "paddingTop" to 2, "paddingRight" to 4, "paddingBottom" to 2, "paddingLeft" to 4, "borderTopLeftRadius" to 5, "borderTopRightRadius" to 5, "borderBottomRightRadius" to 5, "borderBottomLeftRadius" to 5, "fontSize" to 14)), "@FONT-FACE" to _uM("0" to _uM("fontFamily" to "uniAiIconFontFamily", "src" to "url(\"/uni_modules/uni-ai-x/static/font/iconfont.ttf\")")))
            }
        /**
         * inheritAttrs set to true lets attributes from the parent that are not props fall through
         * to the root view.
         */
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        /**
         * changeThinkContent is the only declared event, and it carries the new thinkOpen value.
         */
        var emits: Map<String, Any?> = _uM("changeThinkContent" to null)
        /**
         * msg is the only prop and is marked required; no type is given, so the cast in setup is
         * the only check of its shape.
         */
        var props = _nP(_uM("msg" to _uM("required" to true)))
        var propsNeedCastKeys = _uA<String>()
        /**
         * This map is empty because child components are resolved by name inside the render
         * closure.
         */
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
