/*
 * Renders the side menu of the AI chat UI: a title, a new-chat button, a scrolling list of past
 * chats, and a footer with the current user and a settings gear. setup wraps fields of the shared
 * getUniAi() store in computed values and defines handlers that either write back to that store or
 * emit "close-menu". It then returns a render function that passes all of these into buildTemplate
 * on every render. The root view's class joins "ui-theme-" with the theme string, which picks one
 * of the two variable sets in styles0 that every other rule reads through var(). The settings
 * panel is reached through uniAiXSettingRef, which rendering fills once the child component
 * mounts.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.extapi.navigateTo
import io.dcloud.uniapp.extapi.showModal
import io.dcloud.uniapp.framework.extapi.NavigateToFail
import io.dcloud.uniapp.framework.extapi.NavigateToOptions
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.ComputedRef
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.Fragment
import io.dcloud.uniapp.vue.Ref
import io.dcloud.uniapp.vue.RenderHelpers
import io.dcloud.uniapp.vue.VueComponent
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
import io.dcloud.uniapp.vue.withModifiers
import io.dcloud.uniapp.vue.shared._nC
import io.dcloud.uniapp.vue.shared._tD
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM
import io.dcloud.uts.console
import io.dcloud.uts.minus
import uts.sdk.modules.DCloudUniModal.ShowModalOptions
import uts.sdk.modules.DCloudUniModal.UniShowModalResult

/**
 * The class holds no state of its own; setup, the template builder, the styles and the component
 * option tables all live in the companion.
 */
open class GenUniModulesUniAiXComponentsUniAiMenu : VueComponent {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}

    companion object {
        var setup: (__props: GenUniModulesUniAiXComponentsUniAiMenu) -> Any? = fun(__props): Any? {
            val __ins = getCurrentInstance()!!
            val _ctx = __ins.proxy as GenUniModulesUniAiXComponentsUniAiMenu
            val _cache = __ins.renderCache
            // The theme string feeds both the root class and the icon colors; the icon colors
            // treat only "light" as light, so any other value gets the dark colors.
            val theme = computed({ ->
                getUniAi().setting.theme;
            });
            val currentUser = computed({ ->
                getUniAi().currentUser;
            });
            // Each rendered row compares its chat.id with this value to decide whether it gets the
            // "active" class, both on the row and on its title.
            val activeChatId = computed({ ->
                getUniAi().chat.activeId;
            });
            // newest chats first, in a copy: the store's array keeps its order
            val sortedChatList = computed({ ->
                getUniAi().chat.datas.slice().sort(fun(a: ChatItem, b: ChatItem): Number {
                    // A positive result puts a after b; with a at 100 and b at 200 this returns
                    // 100, so the chat with update_time 200 is listed first.
                    return (b.update_time - a.update_time);
                });
            });
            // On failure the error is logged and a single-button modal is shown; the menu is not
            // closed and nothing else is retried.
            val openUserCenter = fun(){
                navigateTo(NavigateToOptions(url = getUserCenterPage(), fail = fun(err: NavigateToFail){
                    console.error("navigateTo", err, "跳转失败：1. 检查在uni_modules/uni-ai-x/config.uts中配置的用户中心路径 2. 此页面是否已在pages.json中注册");
                    showModal(ShowModalOptions(title = "跳转失败", content = "请检查在 uni_modules/uni-ai-x/config.uts 中配置的用户中心路径是否正确，并确认此页面是否已在pages.json中注册", showCancel = false));
                }));
            };
            // Sends "close-menu" with no arguments, the only event declared in emits; what closing
            // means is left to the parent that listens.
            fun closeMenu() {
                emitEvent(__ins, "close-menu");
            }
            // The store's activeId is written before the close event goes out, so the parent
            // already sees the new chat when it reacts to the menu closing.
            val selectChat = fun(chat: ChatItem){
                getUniAi().chat.activeId = chat.id;
                closeMenu();
            }
            // Deletion happens only when the user confirms in the modal; cancelling or dismissing
            // leaves the store untouched.
            val deleteChat = fun(chat: ChatItem){
                showModal(ShowModalOptions(title = "删除对话", content = "是否删除该对话？", success = fun(res: UniShowModalResult){
                    if (res.confirm) {
                        getUniAi().deleteChat(chat.id);
                    }
                }));
            }
            // Stays null until the uni-ai-x-setting child is mounted, because the render binds
            // this ref to that component.
            val uniAiXSettingRef = ref<VueComponent?>(null);
            fun openSetting() {
                // The null-safe call means a tap before the setting component is mounted does
                // nothing, instead of throwing.
                uniAiXSettingRef.value?.`$callMethod`("open");
            }
            // Each call of this render function builds the tree again from the current computed
            // values, passing openSetting and closeMenu as function references.
            return fun(): Any? {
                return buildTemplate(theme, sortedChatList, openUserCenter, currentUser, ::openSetting, uniAiXSettingRef, ::closeMenu, activeChatId, selectChat, deleteChat);
            };
        };
        /**
         * Forwards any extra arguments to the component instance's emit as separate values, not as
         * one array.
         */
        private fun emitEvent(instance: ComponentInternalInstance, event: String, vararg args: Any?) {
            instance.emit(event, *args);
        }
        /**
         * Builds the whole menu tree from values and handlers handed in by setup, so it reads no
         * component state of its own.
         */
        private fun buildTemplate(
            theme: ComputedRef<String>,
            sortedChatList: ComputedRef<UTSArray<ChatItem>>,
            openUserCenter: () -> Unit,
            currentUser: ComputedRef<Userinfo>,
            openSetting: () -> Unit,
            uniAiXSettingRef: Ref<VueComponent?>,
            closeMenu: () -> Unit,
            activeChatId: ComputedRef<String>,
            selectChat: (chat: ChatItem) -> Unit,
            deleteChat: (chat: ChatItem) -> Unit,
        ): Any {
            // Both child components are resolved by tag name together with their generated classes
            // on every render, before the tree that uses them is built.
            val _component_uni_icons = resolveEasyComponent("uni-icons", GenUniModulesUniIconsComponentsUniIconsUniIconsClass);
            val _component_uni_ai_x_setting = resolveEasyComponent("uni-ai-x-setting", GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSettingClass);
            return _cE("view", _uM("class" to _nC(_uA("menu-box", _uA("ui-theme-" + unref(theme))))), _uA(
                _cE("text", _uM("class" to "title"), "UNI-AI 助手"),
                _cV(unref(GenUniModulesUniAiXComponentsAddChatBtnClass), _uM("onClick" to fun(){
                    closeMenu();
                }), null, 8, _uA(
                    "onClick"
                )),
                _cE("text", _uM("class" to "nav"), "历史对话"),
                _cE("scroll-view", _uM("scroll-y" to true, "class" to "chat-list"), _uA(
                    _cE(Fragment, null, RenderHelpers.renderList(unref(sortedChatList), fun(chat, __key, __index, _cached): Any {
                        // Keying each row by chat.id lets rows keep their identity when the sorted
                        // order changes after an update_time change.
                        return _cE("view", _uM("key" to chat.id, "onClick" to fun(){
                            selectChat(chat);
                        }, "class" to _nC(_uA(
                            "chat-item",
                            _uM("active" to (chat.id == unref(activeChatId)))
                        )), "onLongpress" to fun(){
                            // A long press on any part of the row opens the same delete
                            // confirmation as the more button.
                            deleteChat(chat);
                        }), _uA(
                            _cE("text", _uM("class" to _nC(_uA("title", _uM("active" to (chat.id == unref(activeChatId)))))), _tD(chat.title), 3),
                            _cE("view", _uM("class" to "more-box", "onClick" to withModifiers(fun(){
                                // The "stop" modifier keeps this tap from also reaching the row's
                                // click handler, so tapping the more button never selects the chat
                                // as well.
                                deleteChat(chat);
                            }, _uA(
                                "stop"
                            ))), _uA(
                                _cV(_component_uni_icons, _uM("type" to "more-filled", "size" to "14", "color" to if (unref(theme) == "light") {
                                    "#999";
                                } else {
                                    "#ccc";
                                }), null, 8, _uA(
                                    "color"
                                ))
                            ), 8, _uA(
                                "onClick"
                            ))
                        ), 42, _uA(
                            "onClick",
                            "onLongpress"
                        ));
                    }), 128)
                )),
                _cE("view", _uM("class" to "bottom"), _uA(
                    _cE("view", _uM("class" to "user-info", "onClick" to openUserCenter), _uA(
                        _cE("image", _uM("class" to "avatar", "src" to (unref(currentUser).avatar_file?.url ?: "/uni_modules/uni-ai-x/static/default-avatar.png")), null, 8, _uA(
                            "src"
                        )),
                        if (unref(currentUser)._id != null) {
                            // A non-null _id counts as logged in; the nickname is then shown, or
                            // "未设置" if it is null, while the other branch shows "未登录". The
                            // distinct keys 0 and 1 keep the two text nodes apart.
                            _cE("text", _uM("key" to 0, "class" to "name"), _tD(unref(currentUser).nickname ?: "未设置"), 1);
                        } else {
                            _cE("text", _uM("key" to 1, "class" to "to-login"), "未登录");
                        }
                    )),
                    _cE("view", _uM("class" to "btn-group", "onClick" to openSetting), _uA(
                        _cV(_component_uni_icons, _uM("class" to "setting-icon", "type" to "gear-filled", "size" to "20", "color" to if (unref(theme) == "light") {
                            "#666";
                        } else {
                            "#FFF";
                        }), null, 8, _uA(
                            "color"
                        ))
                    ))
                )),
                _cV(_component_uni_ai_x_setting, _uM("class" to "setting-container", "ref_key" to "uniAiXSettingRef", "ref" to uniAiXSettingRef), null, 512)
            ), 2);
        }
        /**
         * Normalized once on first access and then cached, even though styles0 builds a new map on
         * every read.
         */
        val styles: Map<String, Map<String, Map<String, Any>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any>>>
            get() {
                // Both theme classes define the same variable names, so the rules below work under
                // either theme; for example, ui-theme-dark sets --menu-bg to #2b2d31, which
                // menu-box uses as its background. The descendant selectors apply only inside
                // .menu-box, and the more-box rule sets display to none inside chat items.
                return _uM("ui-theme-light" to _pS(_uM("--bg-primary" to "#ffffff", "--bg-secondary" to "#f5f5f5", "--bg-tertiary" to "#efefef", "--text-primary" to "#333333", "--text-secondary" to "#666666", "--text-tertiary" to "#999999", "--text-disabled" to "#cccccc", "--border-primary" to "#dddddd", "--border-secondary" to "#eeeeee", "--border-color" to "#e0e0e0", "--accent-primary" to "#0066cc", "--accent-secondary" to "#4d94ff", "--accent-color" to "#007aff", "--error" to "#ff4d4f", "--warning" to "#faad14", "--success" to "#52c41a", "--shadow" to "rgba(0, 0, 0, 0.3)", "--shadow-color" to "rgba(0,0,0,0.1)", "--menu-bg" to "#f9fbff", "--menu-active-bg" to "#eef3ff", "--menu-border" to "#e6ecf5")), "ui-theme-dark" to _pS(_uM("--bg-primary" to "#25282c", "--bg-secondary" to "#29292d", "--bg-tertiary" to "#3c3c3c", "--text-primary" to "#ffffff", "--text-secondary" to "#e0e0e0", "--text-tertiary" to "#b0b0b0", "--text-disabled" to "#666666", "--border-primary" to "#4a4a4a", "--border-secondary" to "#555555", "--border-color" to "#404040", "--accent-primary" to "#4d94ff", "--accent-secondary" to "#6ba4ff", "--accent-color" to "#4a9eff", "--error" to "#ff7875", "--warning" to "#ffc53d", "--success" to "#73d13d", "--shadow" to "rgba(0, 0, 0, 0.3)", "--shadow-color" to "rgba(0,0,0,0.3)", "--menu-bg" to "#2b2d31", "--menu-active-bg" to "#3a3d45", "--menu-border" to "#404040")), "menu-box" to _pS(_uM("width" to 260, "height" to "100%", "backgroundColor" to "var(--menu-bg)", "borderRightWidth" to 1, "borderRightStyle" to "solid", "borderRightColor" to "var(--menu-border)", "paddingTop" to "env(safe-area-inset-top)", "paddingBottom" to "env(safe-area-inset-bottom)")), "title" to _uM(".menu-box " to _uM("paddingTop" to 10, "paddingRight" to 10, "paddingBottom" to 10, "paddingLeft" to 10, "fontSize" to 18, "fontWeight" to "700", "color" to "var(--text-primary)"), ".menu-box .chat-list .chat-item " to _uM("color" to "var(--text-secondary)", "whiteSpace" to "nowrap", "fontSize" to 14, "flexGrow" to 1, "flexShrink" to 1, "flexBasis" to "0%", "overflow" to "hidden", "textOverflow" to "ellipsis")), "nav" to _uM(".menu-box " to _uM("paddingTop" to 10, "paddingRight" to 10, "paddingBottom" to 10, "paddingLeft" to 10, "marginTop" to 10, "fontSize" to 16, "color" to "var(--text-tertiary)")), "chat-list" to _uM(".menu-box " to _uM("flexGrow" to 1, "flexShrink" to 1, "flexBasis" to "0%")), "chat-item" to _uM(".menu-box .chat-list " to _uM("marginTop" to 1, "marginRight" to 5, "marginBottom" to 1, "marginLeft" to 5, "height" to 40, "borderTopLeftRadius" to 10, "borderTopRightRadius" to 10, "borderBottomRightRadius" to 10, "borderBottomLeftRadius" to 10, "flexDirection" to "row", "justifyContent" to "space-between", "alignItems" to "center"), ".menu-box .chat-list .active" to _uM("backgroundColor" to "var(--menu-active-bg)")), "more-box" to _uM(".menu-box .chat-list .chat-item " to _uM("display" to "none")), "active" to _uM(".menu-box .chat-list .chat-item .title" to _uM("color" to "var(--accent-primary)")), "bottom" to _uM(".menu-box " to _uM("flexDirection" to "row", "justifyContent" to "space-between", "alignItems" to "center", "paddingTop" to 10, "paddingRight" to 10, "paddingBottom" to 10, "paddingLeft" to 10)), "user-info" to _uM(".menu-box .bottom " to _uM("flexDirection" to "row", "alignItems" to "center", "marginTop" to 10, "marginRight" to 10, "marginBottom" to 10, "marginLeft" to 10)), "avatar" to _uM(".menu-box .bottom .user-info " to _uM("marginRight" to 10, "width" to 25, "height" to 25)), "name" to _uM(".menu-box .bottom .user-info " to _uM("fontSize" to 14, "color" to "var(--text-primary)")), "to-login" to _uM(".menu-box .bottom .user-info " to _uM("fontSize" to 14, "color" to "var(--accent-primary)")));
            }
        var inheritAttrs = true;
        var inject: Map<String, Map<String, Any?>> = _uM();
        /**
         * Declares "close-menu" as this component's only event, the one emitted by closeMenu
         * through emitEvent.
         */
        var emits: Map<String, Any?> = _uM("close-menu" to null);
        /**
         * The component takes no props; everything it shows comes from the getUniAi() store.
         */
        var props = _nP(_uM());
        var propsNeedCastKeys: UTSArray<String> = _uA();
        var components: Map<String, CreateVueComponent> = _uM();
    }
}
