/*
 * Builds one definition for each reusable component of the chat module and for the uni-icons
 * component, each as a top-level val. Each definition gets three things from CreateVueComponent:
 * the component's Java class, a lambda that assembles VueComponentOptions from the class's
 * companion members, and a factory that wraps the framework's internal instance in a new component
 * object. Each passes "component" as the kind, where the page definitions pass "page". The chat
 * page renders two of these vals through unref, so those callers depend on each val's name.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.VueComponentOptions

// The component definitions, built the way the framework index builds its own.
val GenUniModulesUniAiXComponentsInputToolBarClass = CreateVueComponent(GenUniModulesUniAiXComponentsInputToolBar::class.java, {
    // VueComponentOptions takes its arguments by position. The nulls and true fill slots the
    // companions do not supply. The order inheritAttrs, kind, inject, props, propsNeedCastKeys,
    // emits, components, styles must match its constructor, because swapping two map arguments of
    // the same type would still compile.
    VueComponentOptions(null, GenUniModulesUniAiXComponentsInputToolBar.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsInputToolBar.inject, GenUniModulesUniAiXComponentsInputToolBar.props, GenUniModulesUniAiXComponentsInputToolBar.propsNeedCastKeys, GenUniModulesUniAiXComponentsInputToolBar.emits, GenUniModulesUniAiXComponentsInputToolBar.components, GenUniModulesUniAiXComponentsInputToolBar.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsInputToolBar(instance)
})
/**
 * The chat page shows this definition in place of the chat while its menuOpen flag is true. It
 * handles the component's close-menu event as onCloseMenu.
 */
val GenUniModulesUniAiXComponentsUniAiMenuClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniAiMenu::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniAiMenu.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniAiMenu.inject, GenUniModulesUniAiXComponentsUniAiMenu.props, GenUniModulesUniAiXComponentsUniAiMenu.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniAiMenu.emits, GenUniModulesUniAiXComponentsUniAiMenu.components, GenUniModulesUniAiXComponentsUniAiMenu.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniAiMenu(instance)
})
/**
 * Every definition reads the same eight companion members. A component class that lacks any of
 * them fails to compile here rather than at render time.
 */
val GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTableClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable.inject, GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable.props, GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable.emits, GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable.components, GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniAiMsgTableUniAiMsgTable(instance)
})
/**
 * The chat page renders each non-user message through this definition, passing the whole MsgItem
 * as msg and its _id as key.
 */
val GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsgClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg.inject, GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg.props, GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg.emits, GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg.components, GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniAiXMsgUniAiXMsg(instance)
})
/**
 * The factory ignores its second argument and keeps only the internal instance, as every
 * definition in this file does.
 */
val GenUniModulesUniAiXComponentsUniRotateIconUniRotateIconClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.inject, GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.props, GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.emits, GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.components, GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniRotateIconUniRotateIcon(instance)
})
/**
 * This definition is built in the same shape as the others, with only the class and its companion
 * differing.
 */
val GenUniModulesUniAiXComponentsUniAiIconUniAiIconClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniAiIconUniAiIcon::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniAiIconUniAiIcon.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniAiIconUniAiIcon.inject, GenUniModulesUniAiXComponentsUniAiIconUniAiIcon.props, GenUniModulesUniAiXComponentsUniAiIconUniAiIcon.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniAiIconUniAiIcon.emits, GenUniModulesUniAiXComponentsUniAiIconUniAiIcon.components, GenUniModulesUniAiXComponentsUniAiIconUniAiIcon.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniAiIconUniAiIcon(instance)
})
/**
 * This is the only definition here whose class comes from the uni-icons module rather than
 * uni-ai-x. It is built the same way.
 */
val GenUniModulesUniIconsComponentsUniIconsUniIconsClass = CreateVueComponent(GenUniModulesUniIconsComponentsUniIconsUniIcons::class.java, {
    VueComponentOptions(null, GenUniModulesUniIconsComponentsUniIconsUniIcons.inheritAttrs, null, true, "component", GenUniModulesUniIconsComponentsUniIconsUniIcons.inject, GenUniModulesUniIconsComponentsUniIconsUniIcons.props, GenUniModulesUniIconsComponentsUniIconsUniIcons.propsNeedCastKeys, GenUniModulesUniIconsComponentsUniIconsUniIcons.emits, GenUniModulesUniIconsComponentsUniIconsUniIcons.components, GenUniModulesUniIconsComponentsUniIconsUniIcons.styles)
}, { instance, _ ->
    GenUniModulesUniIconsComponentsUniIconsUniIcons(instance)
})
/**
 * This button's companion declares a click emit. That declaration reaches VueComponentOptions
 * through the emits slot.
 */
val GenUniModulesUniAiXComponentsAddChatBtnClass = CreateVueComponent(GenUniModulesUniAiXComponentsAddChatBtn::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsAddChatBtn.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsAddChatBtn.inject, GenUniModulesUniAiXComponentsAddChatBtn.props, GenUniModulesUniAiXComponentsAddChatBtn.propsNeedCastKeys, GenUniModulesUniAiXComponentsAddChatBtn.emits, GenUniModulesUniAiXComponentsAddChatBtn.components, GenUniModulesUniAiXComponentsAddChatBtn.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsAddChatBtn(instance)
})
/**
 * The kind string is "component" here too, so this definition cannot be routed as a page.
 */
val GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSettingClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting.inject, GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting.props, GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting.emits, GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting.components, GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniAiXSettingUniAiXSetting(instance)
})
/**
 * This class and the MsgTable one each need their own definition, since one CreateVueComponent
 * call binds exactly one class.
 */
val GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroidClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid.inject, GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid.props, GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid.emits, GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid.components, GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniAiMsgTableTableAndroid(instance)
})
/**
 * The options lambda reads the companion members of this class only. A shared base class would not
 * supply them.
 */
val GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCodeClass = CreateVueComponent(GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode.inject, GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode.props, GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode.propsNeedCastKeys, GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode.emits, GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode.components, GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsUniAiMsgCodeUniAiMsgCode(instance)
})
/**
 * As with the others, the options lambda reads this class's companion members at the point where
 * the framework calls it.
 */
val GenUniModulesUniAiXComponentsKatexElKatexElClass = CreateVueComponent(GenUniModulesUniAiXComponentsKatexElKatexEl::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsKatexElKatexEl.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsKatexElKatexEl.inject, GenUniModulesUniAiXComponentsKatexElKatexEl.props, GenUniModulesUniAiXComponentsKatexElKatexEl.propsNeedCastKeys, GenUniModulesUniAiXComponentsKatexElKatexEl.emits, GenUniModulesUniAiXComponentsKatexElKatexEl.components, GenUniModulesUniAiXComponentsKatexElKatexEl.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsKatexElKatexEl(instance)
})
/**
 * Adding a component means adding a val of this same shape and referring to it where it renders.
 */
val GenUniModulesUniAiXComponentsMsgToolBarClass = CreateVueComponent(GenUniModulesUniAiXComponentsMsgToolBar::class.java, {
    VueComponentOptions(null, GenUniModulesUniAiXComponentsMsgToolBar.inheritAttrs, null, true, "component", GenUniModulesUniAiXComponentsMsgToolBar.inject, GenUniModulesUniAiXComponentsMsgToolBar.props, GenUniModulesUniAiXComponentsMsgToolBar.propsNeedCastKeys, GenUniModulesUniAiXComponentsMsgToolBar.emits, GenUniModulesUniAiXComponentsMsgToolBar.components, GenUniModulesUniAiXComponentsMsgToolBar.styles)
}, { instance, _ ->
    GenUniModulesUniAiXComponentsMsgToolBar(instance)
})
