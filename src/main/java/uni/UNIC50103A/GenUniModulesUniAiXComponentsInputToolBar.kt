/*
 * Builds the tool bar under a chat input, with toggles for deep thinking and web search and one
 * round button that either sends the typed text or stops a running reply. Setup scans llmModelMap
 * once, then derives computed values from the shared uniAi state, and the returned render function
 * reads them through unref. Input text is mirrored both ways between a local ref and the current
 * chat, so a chat switch refills the box. Styles come from per-theme CSS variables, which scoped
 * class rules read.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.extapi.showToast
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.computed
import io.dcloud.uniapp.vue.getCurrentInstance
import io.dcloud.uniapp.vue.nextTick
import io.dcloud.uniapp.vue.onMounted
import io.dcloud.uniapp.vue.ref
import io.dcloud.uniapp.vue.resolveEasyComponent
import io.dcloud.uniapp.vue.unref
import io.dcloud.uniapp.vue.watch
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._cV
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._pS
import io.dcloud.uniapp.vue.shared._nC
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.await
import io.dcloud.uts.wrapUTSPromise

import uts.sdk.modules.DCloudUniPrompt.ShowToastOptions

open class GenUniModulesUniAiXComponentsInputToolBar : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    companion object {
        /**
         * setup runs once per component instance; everything it declares lives for that instance,
         * and the function it returns is the render function.
         */
        @Suppress("UNUSED_PARAMETER", "UNUSED_VARIABLE")
        var setup: (__props: GenUniModulesUniAiXComponentsInputToolBar) -> Any? = fun(__props): Any? {
            val __ins = getCurrentInstance()!!
            val _ctx = __ins.proxy as GenUniModulesUniAiXComponentsInputToolBar
            val _cache = __ins.renderCache
            // Filled once at setup from the static model map, so it is not rebuilt if the map
            // changes later; entries read "provider - model", e.g. provider "a" with model "b"
            // gives "a - b".
            val webSearchModels: UTSArray<String> = _uA()
            val thinkingModels: UTSArray<String> = _uA()
            // Becomes true if any provider lists a model named exactly "deepseek-r1";
            // toggleThinking and the render depend on it.
            val hasDeepseekR1 = ref(false)
            llmModelMap.forEach(fun(provider: Provider, providerName: String) {
                for (model in provider.models) {
                    if (model.webSearch == true) {
                        webSearchModels.push(providerName + " - " + model.name)
                    }
                    if (model.thinking == true) {
                        thinkingModels.push(providerName + " - " + model.name)
                    }
                    if (model.name == "deepseek-r1") {
                        hasDeepseekR1.value = true
                    }
                }
            })
            // The chat counts as processing until the last AI message has finished rendering
            val chatState = computed(fun(): String {
                // With no current chat the state is "none", which never shows the stop button.
                val state = uniAi.currentChat?.state ?: "none"
                if (state != "processing") {
                    val lastAiMsg = uniAi.lastAiMsg
                    if (lastAiMsg != null && !lastAiMsg.rendered) {
                        return "processing"
                    }
                }
                return state
            })
            // Seeded from the current chat at setup; an empty string if there is no chat yet.
            val inputContent = ref(uniAi.currentChat?.inputContent ?: "")
            // Pushes local edits into the chat; with no current chat the text stays only in this
            // ref.
            watch(inputContent, fun(value: String) {
                if (uniAi.currentChat != null) {
                    uniAi.currentChat!!.inputContent = value
                }
            })
            // Reverse direction: when the chat or its stored input changes elsewhere, the box
            // follows, which is what refills it after a chat switch.
            watch(fun(): String {
                return uniAi.currentChat?.inputContent ?: ""
            }, fun(value: String) {
                inputContent.value = value
            })
            val currentModel = computed(fun(): String {
                return uniAi.llm.model
            })
            val currentModelInfo = computed(fun(): LLMModel {
                val provider = uniAi.llm.provider
                val model = uniAi.llm.model
                // Requires the current provider to be a key of llmModelMap and its models to
                // include the current model name; otherwise the !! or the cast throws during
                // evaluation.
                return llmModelMap.get(provider)!!.models.find(fun(item): Boolean {
                    return item.name == model
                }) as LLMModel
            })
            val isWebSearch = computed(fun(): Boolean {
                return uniAi.llm.webSearch
            })
            val supportWebSearch = computed(fun(): Boolean {
                // Evaluating this also writes uniAi.llm.webSearch = false when the model lacks
                // support, so selecting such a model turns web search off once the render reads
                // this value.
                val support = currentModelInfo.value.webSearch ?: false
                if (!support) {
                    uniAi.llm.webSearch = false
                }
                return support
            })
            // Requires a current chat; the state is set to "stop" before the request is aborted,
            // and the await on nextTick waits for the resulting view update.
            val stop = fun(): UTSPromise<Unit> {
                return wrapUTSPromise(suspend {
                    uniAi.currentChat!!.state = "stop"
                    uniAi.abortRequest()
                    await(nextTick())
                })
            }
            val send = fun(): UTSPromise<Unit> {
                return wrapUTSPromise(suspend w@{
                    // Only a zero-length string is ignored; whitespace-only text is still sent.
                    if (inputContent.value.length == 0) {
                        return@w
                    }
                    uniAi.sendMsg(inputContent.value)
                    // Clearing the ref also clears the chat's stored input through the first
                    // watch.
                    inputContent.value = ""
                })
            }
            val isThinking = computed(fun(): Boolean {
                return currentModelInfo.value.thinking ?: false
            })
            // With the model present it flips between two names: thinking on switches to
            // "deepseek-v3", thinking off switches to "deepseek-r1". Only the model name changes,
            // not the provider.
            val toggleThinking = fun() {
                if (!hasDeepseekR1.value) {
                    showToast(ShowToastOptions(title = "\u8bf7\u5728 config.json \u4e2d\u914d\u7f6e deepseek-r1 \u6a21\u578b", icon = "none", duration = 3000))
                } else {
                    uniAi.llm.model = if (isThinking.value) "deepseek-v3" else "deepseek-r1"
                }
            }
            val toggleWebSearch = fun() {
                if (supportWebSearch.value) {
                    uniAi.llm.webSearch = !isWebSearch.value
                } else {
                    // With supporting models the toast lists them joined by a separator; with none
                    // it shows a fixed message instead.
                    val title = if (webSearchModels.length > 0) "\u4ec5" + webSearchModels.join("\u3001") + "\u6a21\u578b\u652f\u6301\u8054\u7f51\u641c\u7d22" else "\u5f53\u524d\u6a21\u578b\u4e0d\u652f\u6301\u8054\u7f51\u641c\u7d22"
                    showToast(ShowToastOptions(title = title, icon = "none", duration = 3000))
                }
            }
            onMounted(fun() {})
            // Re-run whenever a reactive value read here changes, e.g. chatState, inputContent or
            // currentModelInfo.
            return fun(): Any? {
                val _component_uni_ai_icon = resolveEasyComponent("uni-ai-icon", GenUniModulesUniAiXComponentsUniAiIconUniAiIconClass)
                return _cE("view", _uM("class" to _nC(_uA("input-tool-bar", _uA("ui-theme-" + unref(uiTheme))))), _uA(
                    _cE("view", _uM("class" to _nC(_uA("btn", _uM("active" to (unref(currentModelInfo).thinking ?: false)))), "onClick" to toggleThinking), _uA(
                        _cV(_component_uni_ai_icon, _uM("code" to "e639", "color" to if (unref(currentModelInfo).thinking == true) "#3c76e4" else if (!unref(hasDeepseekR1)) "#aaa" else "#666"), null, 8, _uA("color")),
                        _cE("text", _uM("class" to _nC(_uA("text", _uM("active" to (unref(currentModelInfo).thinking ?: false), "disable" to !unref(hasDeepseekR1))))), "\u6df1\u5ea6\u601d\u8003 (R1)", 2)
                    ), 2),
                    _cE("view", _uM("class" to _nC(_uA("btn", _uM("disable" to !unref(supportWebSearch), "active" to unref(isWebSearch)))), "onClick" to toggleWebSearch), _uA(
                        _cV(_component_uni_ai_icon, _uM("code" to "e797", "color" to if (unref(isWebSearch)) "#3c76e4" else if (!unref(supportWebSearch)) "#aaa" else "#666"), null, 8, _uA("color")),
                        _cE("text", _uM("class" to _nC(_uA("text", _uM("disable" to !unref(supportWebSearch), "active" to unref(isWebSearch))))), "\u8054\u7f51\u641c\u7d22", 2)
                    ), 2),
                    if (unref(chatState) == "processing") {
                        // Distinct keys 0 and 1 make the stop and send buttons separate nodes, so
                        // switching branches replaces the element instead of patching one into the
                        // other.
                        _cE("view", _uM("key" to 0, "class" to "stop active", "onClick" to stop), _uA(
                            _cV(_component_uni_ai_icon, _uM("code" to "e691", "color" to "#FFF", "size" to "14"))
                        ))
                    } else {
                        // The "active" class appears only when there is text, but the click
                        // handler is attached either way and send returns early on empty input.
                        _cE("view", _uM("key" to 1, "class" to _nC(_uA("send", _uM("active" to (unref(inputContent).length > 0)))), "onClick" to send), _uA(
                            _cV(_component_uni_ai_icon, _uM("code" to "e627", "color" to "#FFF", "size" to "20"))
                        ), 2)
                    }
                ), 2)
            }
        }
        /**
         * Normalized once on first access and then reused for every instance.
         */
        val styles: Map<String, Map<String, Map<String, Any>>> by lazy {
            _nCS(_uA(styles0))
        }
        /**
         * Builds a new map on every access; only the lazy styles above reads it.
         */
        val styles0: Map<String, Map<String, Map<String, Any>>>
            get() {
                // The two theme classes only define CSS variables; the root view gets "ui-theme-"
                // plus uiTheme, so the var(...) references in the rules below resolve to that
                // theme's values.
                return _uM(
                    "ui-theme-light" to _pS(_uM("--bg-primary" to "#ffffff", "--bg-secondary" to "#f5f5f5", "--bg-tertiary" to "#efefef", "--text-primary" to "#333333", "--text-secondary" to "#666666", "--text-tertiary" to "#999999", "--text-disabled" to "#cccccc", "--border-primary" to "#dddddd", "--border-secondary" to "#eeeeee", "--border-color" to "#e0e0e0", "--accent-primary" to "#0066cc", "--accent-secondary" to "#4d94ff", "--accent-color" to "#007aff", "--error" to "#ff4d4f", "--warning" to "#faad14", "--success" to "#52c41a", "--shadow" to "rgba(0, 0, 0, 0.3)", "--shadow-color" to "rgba(0,0,0,0.1)", "--input-btn-active-bg" to "#dbeafe", "--input-btn-bg" to "#f3f4f6")),
                    "ui-theme-dark" to _pS(_uM("--bg-primary" to "#25282c", "--bg-secondary" to "#29292d", "--bg-tertiary" to "#3c3c3c", "--text-primary" to "#ffffff", "--text-secondary" to "#e0e0e0", "--text-tertiary" to "#b0b0b0", "--text-disabled" to "#666666", "--border-primary" to "#4a4a4a", "--border-secondary" to "#555555", "--border-color" to "#404040", "--accent-primary" to "#4d94ff", "--accent-secondary" to "#6ba4ff", "--accent-color" to "#4a9eff", "--error" to "#ff7875", "--warning" to "#ffc53d", "--success" to "#73d13d", "--shadow" to "rgba(0, 0, 0, 0.3)", "--shadow-color" to "rgba(0,0,0,0.3)", "--input-btn-active-bg" to "#3d434b", "--input-btn-bg" to "#3d434b")),
                    "input-tool-bar" to _pS(_uM("flexDirection" to "row", "justifyContent" to "space-between", "paddingTop" to 5, "paddingRight" to 0, "paddingBottom" to 5, "paddingLeft" to 0)),
                    "btn" to _uM(".input-tool-bar " to _uM("flexDirection" to "row", "alignItems" to "center", "paddingTop" to 0, "paddingRight" to 10, "paddingBottom" to 0, "paddingLeft" to 10, "borderTopLeftRadius" to 30, "borderTopRightRadius" to 30, "borderBottomRightRadius" to 30, "borderBottomLeftRadius" to 30, "marginRight" to 5, "backgroundColor" to "var(--input-btn-bg)"), ".input-tool-bar .active" to _uM("backgroundColor" to "var(--input-btn-active-bg)")),
                    "text" to _uM(".input-tool-bar .btn " to _uM("fontSize" to 12, "color" to "var(--text-secondary)", "marginLeft" to 3)),
                    "active" to _uM(".input-tool-bar .btn .text" to _uM("color" to "var(--accent-primary)")),
                    "disable" to _uM(".input-tool-bar .btn .text" to _uM("color" to "var(--text-disabled)")),
                    "stop" to _uM(".input-tool-bar " to _uM("marginLeft" to "auto", "backgroundColor" to "var(--accent-secondary)", "width" to 30, "height" to 30, "justifyContent" to "center", "alignItems" to "center", "borderTopLeftRadius" to 100, "borderTopRightRadius" to 100, "borderBottomRightRadius" to 100, "borderBottomLeftRadius" to 100), ".input-tool-bar .active" to _uM("backgroundColor" to "var(--accent-primary)")),
                    "send" to _uM(".input-tool-bar " to _uM("marginLeft" to "auto", "backgroundColor" to "var(--accent-secondary)", "width" to 30, "height" to 30, "justifyContent" to "center", "alignItems" to "center", "borderTopLeftRadius" to 100, "borderTopRightRadius" to 100, "borderBottomRightRadius" to 100, "borderBottomLeftRadius" to 100), ".input-tool-bar .active" to _uM("backgroundColor" to "var(--accent-primary)"))
                )
            }
        /**
         * The component declares no props, emits, injections or local components; the icon is
         * resolved by name inside the render function instead.
         */
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
