package io.dcloud.uniapp.framework

import io.dcloud.uniapp.dom.node.NodeData
import io.dcloud.uniapp.extapi.getNavigateBack
import io.dcloud.uniapp.extapi.getNavigateTo
import io.dcloud.uniapp.extapi.getReLaunch
import io.dcloud.uniapp.extapi.getRedirectTo
import io.dcloud.uniapp.extapi.getSwitchTab
import io.dcloud.uniapp.extapi.invokeOnCallback
import io.dcloud.uniapp.framework.extapi.LoadFontFaceFail
import io.dcloud.uniapp.framework.extapi.LoadFontFaceOptionDesc
import io.dcloud.uniapp.framework.extapi.LoadFontFaceOptions
import io.dcloud.uniapp.framework.extapi.NavigateBackOptions
import io.dcloud.uniapp.framework.extapi.NavigateToOptions
import io.dcloud.uniapp.framework.extapi.OnLaunchOptions
import io.dcloud.uniapp.framework.extapi.OnShowOptions
import io.dcloud.uniapp.framework.extapi.ReLaunchOptions
import io.dcloud.uniapp.framework.extapi.RedirectToOptions
import io.dcloud.uniapp.framework.extapi.SwitchTabOptions
import io.dcloud.uniapp.framework.extapi.getLoadFontFace
import io.dcloud.uniapp.framework.runtime.APP_LAUNCH
import io.dcloud.uniapp.framework.runtime.REDIRECT_TO
import io.dcloud.uniapp.framework.runtime.SWITCH_TAB
import io.dcloud.uniapp.framework.runtime.clearRouteHooks
import io.dcloud.uniapp.framework.runtime.findPageRoute
import io.dcloud.uniapp.framework.runtime.getCurrentPage
import io.dcloud.uniapp.framework.runtime.getRealPath
import io.dcloud.uniapp.framework.runtime.handleBeforeEntryPageRoutes
import io.dcloud.uniapp.framework.runtime.invokeAfterRouteHooks
import io.dcloud.uniapp.framework.runtime.invokeBeforeRouteHooks
import io.dcloud.uniapp.framework.runtime.invokePageOnBackPress
import io.dcloud.uniapp.framework.runtime.setNavigatorLockUrl
import io.dcloud.uniapp.runtime.UniDialogPage
import io.dcloud.uniapp.runtime.UniElement
import io.dcloud.uniapp.runtime.UniEvent
import io.dcloud.uniapp.runtime.UniNativeApp
import io.dcloud.uniapp.runtime.UniNativePage
import io.dcloud.uniapp.runtime.UniNormalPage
import io.dcloud.uniapp.runtime.UniNormalPageImpl
import io.dcloud.uniapp.runtime.UniPage
import io.dcloud.uniapp.runtime.UniPageEvent
import io.dcloud.uniapp.runtime.UniPageManager
import io.dcloud.uniapp.runtime.UniTabTapEvent
import io.dcloud.uniapp.runtime.UniTabsElement
import io.dcloud.uniapp.runtime.UniWebViewElement
import io.dcloud.uniapp.runtime.UniWebViewServiceMessageEvent
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue.GenericComponentInstance
import io.dcloud.uniapp.vue.LIFECYCLE_HOOKS_BEFORE_MOUNT
import io.dcloud.uniapp.vue.VNode
import io.dcloud.uniapp.vue.VueApp
import io.dcloud.uniapp.vue.VueComponent
import io.dcloud.uniapp.vue.VueComponentOptions
import io.dcloud.uniapp.vue.clearVueRuntimeCore
import io.dcloud.uniapp.vue.createVNode
import io.dcloud.uniapp.vue.currentInstance
import io.dcloud.uniapp.vue.getComponentName
import io.dcloud.uniapp.vue.getUnsetCurrentInstance
import io.dcloud.uniapp.vue.injectHook
import io.dcloud.uniapp.vue.injectHookWithArg
import io.dcloud.uniapp.vue.nextUid
import io.dcloud.uniapp.vue.onBeforeUnmount
import io.dcloud.uniapp.vue.render
import io.dcloud.uniapp.vue.setCurrentInstance
import io.dcloud.uniapp.vue.shared.ON_BACK_PRESS
import io.dcloud.uniapp.vue.shared.ON_ERROR
import io.dcloud.uniapp.vue.shared.ON_EXIT
import io.dcloud.uniapp.vue.shared.ON_HIDE
import io.dcloud.uniapp.vue.shared.ON_LAST_PAGE_BACK_PRESS
import io.dcloud.uniapp.vue.shared.ON_LAUNCH
import io.dcloud.uniapp.vue.shared.ON_LOAD
import io.dcloud.uniapp.vue.shared.ON_PAGE_SCROLL
import io.dcloud.uniapp.vue.shared.ON_PULL_DOWN_REFRESH
import io.dcloud.uniapp.vue.shared.ON_REACH_BOTTOM
import io.dcloud.uniapp.vue.shared.ON_READY
import io.dcloud.uniapp.vue.shared.ON_RESIZE
import io.dcloud.uniapp.vue.shared.ON_RESTART
import io.dcloud.uniapp.vue.shared.ON_SHOW
import io.dcloud.uniapp.vue.shared.ON_UNLOAD
import io.dcloud.uniapp.vue.shared.callFunction
import io.dcloud.uniapp.vue.shared.initDocumentExtraData
import io.dcloud.uniapp.vue.shared.invokeArrayFns
import io.dcloud.uniapp.vue.shared.invokeHook
import io.dcloud.uniapp.vue.shared.isArray
import io.dcloud.uniapp.vue.shared.isMap
import io.dcloud.uniapp.vue.shared.isString
import io.dcloud.uniapp.vue.toRaw
import io.dcloud.uniapp.vue.toTypedArray
import io.dcloud.uniapp.vue.vapor.insert
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.minus
import io.dcloud.uts.slice

var `$app`: UniNativeApp? = null

var `$baseApp`: BaseApp? = null

var `$pageManager`: UniPageManager? = null

var `$uniApp`: UniApp? = null

fun `clear$pageManager`() {
	`$pageManager` = null
}

fun getPageManager(): UniPageManager {
	return `$pageManager`!!
}

fun `clear$app`() {
	`$app` = null
}

fun getCurrentApp(): UniNativeApp {
	return `$app`!!
}

fun `clear$uniApp`() {
	`$uniApp` = null
}

fun getUniApp(): UniApp {
	return `$uniApp`!!
}

fun `clear$baseApp`() {
	`$baseApp` = null
}

fun getBaseApp(): BaseApp {
	return `$baseApp`!!
}

fun getAppVm(): BaseApp? {
	return `$baseApp`
}

fun getCurrentPages(): UTSArray<UniNormalPage> {
	return getCurrentBasePages().map({ page ->
		page.`$page` as UniNormalPage
	});
}

val KEY_NAVIGATION_BAR_AUTO_BACK_BUTTON = "navigationBarAutoBackButton"

val ON_BACK_BUTTON = "onBackButton"

var currentPageRoute: UniPageRoute? = null

val BORDER_COLORS = Map<String, String>(_uA(
	_uA("white", "rgba(255, 255, 255, 0.33)"),
	_uA("black", "rgba(0, 0, 0, 0.33)")
))

fun getBorderStyle(borderStyle: String): String {
	val map = BORDER_COLORS
	var borderColor = map[borderStyle]
	if (borderColor == null) {
		console.warn("4.23 版本起，在 pages.json 设置 tabbar borderStyle、在 uni.setTabBarStyle 设置 borderStyle 时仅支持 white/black，推荐使用 borderColor 自定义颜色。")
	}
	if (borderColor == null) {
		borderColor = map["black"] as String
	}
	return borderColor
}

fun fixBorderStyle(tabBarConfig: Map<String, Any?>) {
	val borderColor = tabBarConfig["borderColor"]
	if (isString(borderColor)) {
		tabBarConfig["borderStyle"] = borderColor as String
	} else {
		val borderStyle = tabBarConfig["borderStyle"]
		tabBarConfig["borderStyle"] = getBorderStyle((if (isString(borderStyle)) {
			borderStyle
		} else {
			"black"
		}) as String)
	}
}

fun getTabList(): UTSArray<Any>? {
	val tabBar = __uniConfig.tabBar
	return if (tabBar != null) {
		tabBar["list"] as UTSArray<Any>?
	} else {
		null
	}
}

var tabBarElement: UniTabsElement? = null

var selectedTabIndex = -1

var tabs = Map<String, Page>();

fun clearTabBarElement() {
	tabBarElement = null;
}

fun clearSelectedTabIndex() {
	selectedTabIndex = -1;
}

fun clearTabs() {
	tabs.clear();
}

fun clearCurrentPageRoute() {
	currentPageRoute = null;
}

fun clearTabBarStatus() {
	clearTabBarElement()
	clearSelectedTabIndex()
	clearTabs()
	clearCurrentPageRoute();
}

fun isTabPage(page: Page): Boolean {
	if (page.`$route` === currentPageRoute) {
		return true
	}
	var ret = false;
	tabs.forEach({ _page, _ ->
		if (_page === page) {
			ret = true
		}
	})
	return ret;
}

fun getCurrentBasePages(): UTSArray<Page> {
	var withoutTabsPages = UTSArray<Page>()
	for (page in pages) {
		// 遇到 tab 页时，页面栈从该 tab 页重新开始
		if (isTabPage(page)) {
			withoutTabsPages = _uA(page);
		} else {
			withoutTabsPages.push(page)
		}
	}
	return withoutTabsPages
}

fun loadFontFaceByStyles(styles: Map<String, Map<String, Map<String, Any>>>, global: Boolean) {
	val fontFaceStyles: Map<String, Map<String, Any>>? = styles["@FONT-FACE"];
	fontFaceStyles?.forEach({ style, _ ->
		val fontFamily = style["fontFamily"] as String?;
		val fontWeight = style["fontWeight"] as String?;
		val fontStyle = style["fontStyle"] as String?;
		val fontVariant = style["fontVariant"] as String?;
		val src = style["src"] as String?;
		if (fontFamily != null && src != null) {
			val desc = LoadFontFaceOptionDesc(fontStyle, fontWeight, fontVariant);
			getLoadFontFace()(
				LoadFontFaceOptions(global, fontFamily, src, desc, fail = { fail: LoadFontFaceFail ->
					console.warn(fail.errMsg);
				}),
			);
		} else {
			console.warn("loadFontFace: fail, font-family or src is null");
		}
	})
}

val THEME_KEY_PREFIX = "@"

fun normalizeStyles(style: Map<String, Any>, themeMap: Map<String, Any>) {
	style.forEach({ v, k ->
		if (isString(v)) {
			val str = v as String
			if (str.startsWith(THEME_KEY_PREFIX)) {
				val value = themeMap[str.slice(1)];
				if (value != null) {
					style[k] = value
				}
			}
		} else if (isArray(v)) {
			(v as UTSArray<Map<String, Any>>).forEach({ i, _ ->
				normalizeStyles(i, themeMap)
			})
		} else if (isMap(v)) {
			normalizeStyles(v as Map<String, Any>, themeMap)
		}
	})
}

fun updateTabBarStyle(themeMap: Map<String, Any>) {
	val tabBar = getTabBar()
	if (tabBar == null) {
		return
	}

	val tabBarConfig = __uniConfig.getTabBarConfig()!! as Map<String, Any?>;
	normalizeStyles(tabBarConfig as Map<String, Any>, themeMap)
	fixBorderStyle(tabBarConfig)
	val styles = Map<String, Any?>()

	tabBarConfig.forEach({ v, k ->
		if (isString(v)) {
			styles[k] = v
		} else {
			if (isArray(v) && k == "list") {
				var index: Number = 0
				(v as UTSArray<Map<String, Any?>>).forEach({ item, _ ->
					item["index"] = index
					tabBar.setTabBarItem(item)
					index++
				});
			}
		}
	});

	tabBar.setTabBarStyle(styles);
}

fun getThemeTabBarConfig(): Map<String, Any?> {
	val config = __uniConfig.getTabBarConfig()!! as Map<String, Any?>;
	normalizeThemeStyles(config as Map<String, Any>);
	return config;
}

fun getTabBar(): UniTabsElement? {
	return tabBarElement;
}

fun switchSelect(selected: Number, path: String, query: OnLoadOptions = OnLoadOptions(), rebuild: Boolean = false, callback: (() -> Unit)? = null) {
	val navigationStartTime = Date.now();
	if (tabBarElement == null) {
		init()
	}
	val currentPage = getCurrentPage();
	val type = if (currentPage == null) APP_LAUNCH else SWITCH_TAB;
	invokeBeforeRouteHooks(type)
	val realPath = getRealPath(path, true)
	val tabPageInfo = getTabPage(realPath, query, rebuild, callback, navigationStartTime)
	val page = tabPageInfo.page
	val isTabs = currentPage != page;
	if (isTabs) {
		if (currentPage != null && isTabPage(currentPage)) {
			invokeHook(currentPage.`$`, ON_HIDE)
		}
	}
	tabBarElement!!.switchSelect(page!!.`$nativePage`!!.pageId, selected.toInt())
	if (isTabs) {
		setNavigatorLockUrl()
		invokeHook(page.`$`, ON_SHOW)
	}
	selectedTabIndex = selected.toInt();
	invokeAfterRouteHooks(type)
}

fun parsePageStyle(route: UniPageRoute, type: String = ""): Map<String, Any> {
	val style = Map<String, Any>();
	val config = __uniConfig
	val globalStyle = config.globalStyle
	globalStyle.forEach({ v, k ->
		style[k] = v
	})
	val pageStyle = route.style
	pageStyle.forEach({ v, k ->
		style[k] = v
	})
	if (
		(type == APP_LAUNCH && config.realEntryPagePath.length == 0)
		|| type == SWITCH_TAB
		|| (type == REDIRECT_TO && (pages.length == 1 || isTabPage(pages[pages.length - 1])))
	) {
		style[KEY_NAVIGATION_BAR_AUTO_BACK_BUTTON] = false
	}
	return style
}

fun updatePageStyle(themeMap: Map<String, Any>) {
	getAllPages().forEach({ page, _ ->
		val route = page.`$route`!!;
		val style = parsePageStyle(route, "");
		normalizeStyles(style, themeMap);
		page.`$setPageStyle`(UTSJSONObject(style));
	})
}

var pageId: Number = 1;

var appThemeChangeCallbackId: Number = -1;

fun clearPageId() {
	pageId = 1;
}

fun clearAppThemeChangeCallbackId() {
	appThemeChangeCallbackId = -1;
}

fun getAppThemeFallbackOS(): String {
	val fallback = UTSAndroid.getAppTheme()
	return if (fallback == APP_THEME_AUTO) UTSAndroid.getOsTheme() else fallback;
}

fun useTheme() {
	if (appThemeChangeCallbackId != -1) {
		UTSAndroid.offAppThemeChanged(appThemeChangeCallbackId);
		clearAppThemeChangeCallbackId();
	}
	appThemeChangeCallbackId = UTSAndroid.onAppThemeChanged({ res ->
		val os = res["appTheme"] as String;
		val map = __uniConfig.themeConfig.get(os) as Map<String, Any>?;
		if (map != null) {
			updatePageStyle(map);
			updateTabBarStyle(map);
		}
	});
}

fun initEntryPagePath(app: UniNativeApp) {
	val redirectInfo = app.getRedirectInfo()
	if (redirectInfo != null) {
		val info = redirectInfo["debug"] as kotlin.collections.Map<String, Any?>;
		val url = info["url"] as String?;
		if (url != null && url != __uniConfig.entryPagePath) {
			__uniConfig.realEntryPagePath = __uniConfig.entryPagePath
			__uniConfig.entryPagePath = url
			return;
		}
	}
	if (__uniConfig.conditionUrl.length > 0) {
		__uniConfig.realEntryPagePath = __uniConfig.entryPagePath
		__uniConfig.entryPagePath = __uniConfig.conditionUrl
	}
}

fun clearApp() {
	`$pageManager` = null;
	`$app` = null;
	`$uniApp` = null;
	`$baseApp` = null;
}

fun getTabPage(path: String, query: OnLoadOptions = OnLoadOptions(), rebuild: Boolean = false, callback: (() -> Unit)? = null, navigationStartTime: Number = 0): TabPageInfo {
	var page = findTabPage(path)
	val build = page == null || rebuild
	if (build) {
		page = createTab(path, query, callback, navigationStartTime)
		tabs[path] = page;
	}
	return TabPageInfo(page, build);
}

fun findTabPage(path: String): Page? {
	val page = tabs[path];
	if (page != null) {
		val pages = getAllPages()
		val index = pages.indexOf(page)
		if (index != pages.length - 1) {
			pages.splice(index, 1)
			pages.push(page);
		}
	}
	return page;
}

fun createTab(path: String, query: OnLoadOptions, callback: (() -> Unit)? = null, navigationStart: Number = 0): Page {
	val route = findPageRoute(path)
	currentPageRoute = route
	val page = createPage(path, route!!, query, SWITCH_TAB, Map<String, Any?>(), callback, navigationStart)
	currentPageRoute = null
	getTabBar()!!.appendItem(page.`$nativePage`!!.pageId)
	return page
}

fun initTabBar(): Boolean {
	val tabList = getTabList()
	if (tabList == null || tabList.length == 0) {
		return false
	}
	val config = __uniConfig
	val entryPagePath = config.entryPagePath
	val selected = getTabIndex(config.entryPagePath, tabList);
	selectedTabIndex = selected;
	if (selected == -1) {
		return false
	}
	switchSelect(selected, entryPagePath)
	handleBeforeEntryPageRoutes()
	return true
}

fun getTabIndex(path: String, list: UTSArray<Any>? = getTabList()): Int {
	if (list != null && list.length != 0) {
		for (i in 0 until list.length.toInt()) {
			val item = list[i]
			val tabItemPath = (if (isMap(item)) {
				(item as Map<String, Any>)["pagePath"]
			} else {
				null
			})
			if (isString(tabItemPath)) {
				if (getRealPath(tabItemPath as String, true) == getRealPath(path, true)) {
					return i
				}
			}
		}
	}
	return -1
}

fun removeTabBarPage(page: Page) {
	val path = getRealPath(page.`$route`?.path ?: "", true)
	if (tabs[path] === page) {
		tabs.delete(path)
		if (getTabIndex(path) == selectedTabIndex) {
			selectedTabIndex = -1;
		}
	}
}

fun init() {
	val tabList = getTabList()
	val style = Map<String, Any?>();
	style["navigationStyle"] = "custom";
	style["pageOrientation"] = __uniConfig.globalStyle["pageOrientation"] ?: "portrait";
	val page = getPageManager().createPage("tabBar", "tabBar_" + Date.now(), style);
	page.addPageEventListener(ON_RESTART, { _: UniPageEvent ->
		val currentPage = getCurrentPage()!!
		reStartPage(true, currentPage.route) {
			page.close(Map<String, Any?>()) {
				render(page.document, null, page.document as UniElement)
			}
		}
	});
	val doc = page.createDocument(NodeData("root", "view", style = Map(_uA(
		_uA("flex", "1")
	))))
	doc.appendChild(doc.createElement(NodeData("tabs", "tabs", style = Map(_uA(
		_uA("overflow", "hidden"),
		_uA("flex", "1")
	)))))
	tabBarElement = doc.getRealDomNodeById("tabs") as UniTabsElement?
	val config = getThemeTabBarConfig()
	fixBorderStyle(config);
	tabBarElement!!.initTabBar(config);
	tabBarElement!!.addEventListener("tabBarItemTap", { event: UniEvent ->
		val index = (event as UniTabTapEvent).index.toInt()
		if (index != selectedTabIndex) {
			val item = tabList!![index] as Map<String, Any>
			val pagePath = item["pagePath"] as String
			if (isString(pagePath) && findPageRoute(pagePath) != null) {
				getSwitchTab()(SwitchTabOptions(pagePath))
			} else {
				console.error("switchTab: pagePath not found")
			}
		}
	});
	tabBarElement!!.addEventListener("tabBarMidButtonTap", { _: UniEvent ->
		invokeOnCallback("onTabBarMidButtonTap", UTSArray())
	});
	page.startRender()
	page.show(null)
}

fun createPage(url: String, route: UniPageRoute, query: OnLoadOptions = OnLoadOptions(), type: String = "", showOptions: Map<String, Any?>, callback: (() -> Unit)? = null, navigationStartTime: Number = 0, `$dialogOptions`: Map<String, Any?>? = null, uniPage: UniDialogPage? = null): Page {
	val id = "" + pageId++;
	val component = route.component;
	getComponentName(component)
	val style = parsePageStyle(route, type)
	normalizeThemeStyles(style)
	if (`$dialogOptions` != null) {
		if (!route.style.has("navigationStyle")) {
			style["navigationStyle"] = "custom";
		}
		if (!route.style.has("backgroundColorContent")) {
			style["backgroundColorContent"] = "transparent";
		}
		if (!route.style.has("androidThreeButtonNavigationTranslucent")) {
			style["androidThreeButtonNavigationTranslucent"] = true
		}
	}
	var page: UniNativePage;
	val options = Map<String, Any?>()
	options["navigationStartTime"] = navigationStartTime
	if (`$dialogOptions` == null) {
		page = getPageManager().createPage(url, id, style, options)
	} else {
		page = getPageManager().createDialogPage(
			url,
			id,
			style,
			if (`$dialogOptions`["parentPage"] != null) (`$dialogOptions`["parentPage"] as UniPage).getVm()!!.`$nativePage` else null,
			`$dialogOptions`,
			options
		)
	}
	val doc = page.document
	initDocumentExtraData(doc, page, route, route.path, query, showOptions, `$dialogOptions`, uniPage)
	val vm: Page
	if (route.component.options.vapor == true) {
		val parent = ComponentInternalInstance()
		parent.uid = nextUid()
		parent.type = route.component
		parent.parent = null
		parent.root = parent
		parent.appContext = getBaseApp().`$`.appContext
		parent.document = doc
		parent.styles = Map()
		setCurrentInstance(parent)
		val compInstance = parent.type.createInstance(parent, "page")
		vm = compInstance as Page
		val bindings = callFunction(parent.type.options.setup!!, _uA(doc))
		insert(bindings as Any, doc as UniElement)
		val beforeMountHooks = parent.lifecycles[LIFECYCLE_HOOKS_BEFORE_MOUNT] as UTSArray<Any>?
		if (beforeMountHooks != null) {
			invokeArrayFns(beforeMountHooks)
		}
		getUnsetCurrentInstance()()
	} else {
		val vNode: VNode = createVNode(route.component, query)
		vNode.renderer = "page"
		vNode.appContext = getBaseApp().`$`.appContext
		render(doc, vNode, doc as UniElement)
		vm = vNode.component!!.proxy as Page
	}
	vm.openType = type
	page.startRender {
		if (callback !== null) {
			callback()
		}
	}
	return vm
}

fun normalizeThemeStyles(style: Map<String, Any>): Boolean {
	val os = getAppThemeFallbackOS()
	val themeStyle = __uniConfig.themeConfig[os] as Map<String, Any>?
	if (themeStyle != null) {
		normalizeStyles(style, themeStyle)
		return true
	}

	return false;
}

fun handleDialogPageBack(dialogPage: UniDialogPage) {
	val res = invokePageOnBackPress(dialogPage.`get$vm`() as Page, "backbutton");
	if (res != true) {
		(dialogPage.`get$vm`() as Page).`$close`(Map(_uA(
			_uA("animationType", "auto"),
			_uA("animationDuration", 300)
		)))
	}
}

fun associateHomeDialogPagesToPage(page: UniPage) {
	homeDialogPages.forEach({ dialogPage ->
		dialogPage.getParentPage = fun(): UniPage? {
			return page;
		}
	})

	page.getVm()!!.`$dialogPages`.push(
		*toRaw(homeDialogPages.splice(0, homeDialogPages.length)).toTypedArray<UniDialogPage>()
	)

	homeSystemDialogPages.forEach({ dialogPage ->
		dialogPage.getParentPage = fun(): UniPage? {
			return page;
		}
	})

	page.getVm()!!.`$systemDialogPages`.push(
		*toRaw(homeSystemDialogPages.splice(0, homeSystemDialogPages.length)).toTypedArray<UniDialogPage>()
	)
}

val homeDialogPages: UTSArray<UniDialogPage> = UTSArray<UniDialogPage>();

fun clearHomeDialogPages() {
	homeDialogPages.splice(0, homeDialogPages.length);
}

val homeSystemDialogPages: UTSArray<UniDialogPage> = UTSArray<UniDialogPage>();

fun clearHomeSystemDialogPages() {
	homeSystemDialogPages.splice(0, homeSystemDialogPages.length);
}

val APP_THEME_AUTO = "auto";

val __uniConfig = UniConfig();

val __uniRoutes = UTSArray<UniPageRoute>()

val systemRoutes = UTSArray<String>();

fun clearRoutes() {
	__uniRoutes.clear()
	systemRoutes.clear()
	clearRouteHooks();
}

fun definePageRoute(pageRoute: UniPageRoute) {
	__uniRoutes.push(pageRoute)
}

val CSS_VAR_WINDOW_TOP: Number = 0
val CSS_VAR_WINDOW_BOTTOM: Number = 0
val CSS_VAR_STATUS_BAR_HEIGHT = UTSAndroid.getStatusBarHeight()

fun `$dispatch`(context: VueComponent, componentName: String, eventName: String, vararg args: Any?) {
	var parent = context.`$`.parent
	var parentName = parent?.options?.name
	while (parent != null && (parentName == null || componentName != parentName)) {
		parent = parent.parent
		if (parent != null) {
			parentName = parent.options?.name
		}
	}
	if (parent != null) {
		parent.proxy!!.`$callMethod`(eventName, *args)
	}
}

fun <T : UniEvent> initUniCustomEvent(element: UniElement, e: T): T {
	e.target = element;
	e.currentTarget = element;
	return e;
}

val UniCheckboxClass = CreateVueComponent(UniCheckbox::class.java, {
	VueComponentOptions(UniCheckbox.name, UniCheckbox.inheritAttrs, null, true, "component", UniCheckbox.inject, UniCheckbox.props, UniCheckbox.propsNeedCastKeys, UniCheckbox.emits, UniCheckbox.components, UniCheckbox.styles)
}, { instance, _ ->
	UniCheckbox(instance)
})
val UniCheckboxGroupClass = CreateVueComponent(UniCheckboxGroup::class.java, {
	VueComponentOptions(UniCheckboxGroup.name, UniCheckboxGroup.inheritAttrs, null, true, "component", UniCheckboxGroup.inject, UniCheckboxGroup.props, UniCheckboxGroup.propsNeedCastKeys, UniCheckboxGroup.emits, UniCheckboxGroup.components, UniCheckboxGroup.styles)
}, { instance, _ ->
	UniCheckboxGroup(instance)
})

val UniFormClass = CreateVueComponent(UniForm::class.java, {
	VueComponentOptions(UniForm.name, UniForm.inheritAttrs, null, true, "component", UniForm.inject, UniForm.props, UniForm.propsNeedCastKeys, UniForm.emits, UniForm.components, UniForm.styles)
}, { instance, _ ->
	UniForm(instance)
})

val UniNavigatorClass = CreateVueComponent(UniNavigator::class.java, {
	VueComponentOptions(UniNavigator.name, UniNavigator.inheritAttrs, null, true, "component", UniNavigator.inject, UniNavigator.props, UniNavigator.propsNeedCastKeys, UniNavigator.emits, UniNavigator.components, UniNavigator.styles)
}, { instance, _ ->
	UniNavigator(instance)
})

val UniPickerViewClass = CreateVueComponent(UniPickerView::class.java, {
	VueComponentOptions(UniPickerView.name, UniPickerView.inheritAttrs, null, true, "component", UniPickerView.inject, UniPickerView.props, UniPickerView.propsNeedCastKeys, UniPickerView.emits, UniPickerView.components, UniPickerView.styles)
}, { instance, _ ->
	UniPickerView(instance)
})

val UniPickerViewColumnClass = CreateVueComponent(UniPickerViewColumn::class.java, {
	VueComponentOptions(UniPickerViewColumn.name, UniPickerViewColumn.inheritAttrs, null, true, "component", UniPickerViewColumn.inject, UniPickerViewColumn.props, UniPickerViewColumn.propsNeedCastKeys, UniPickerViewColumn.emits, UniPickerViewColumn.components, UniPickerViewColumn.styles)
}, { instance, _ ->
	UniPickerViewColumn(instance)
})

val BACKGROUND_COLOR = "#EBEBEB"
val PRIMARY_COLOR = "#007AFF"
val ANIMATE_INTERVAL_DEFAULT: Number = 30
val FONT_SIZE: Number = 16
val STROKE_WIDTH: Number = 6

val UniProgressClass = CreateVueComponent(UniProgress::class.java, {
	VueComponentOptions(UniProgress.name, UniProgress.inheritAttrs, null, true, "component", UniProgress.inject, UniProgress.props, UniProgress.propsNeedCastKeys, UniProgress.emits, UniProgress.components, UniProgress.styles)
}, { instance, _ ->
	UniProgress(instance)
})

val UniRadioClass = CreateVueComponent(UniRadio::class.java, {
	VueComponentOptions(UniRadio.name, UniRadio.inheritAttrs, null, true, "component", UniRadio.inject, UniRadio.props, UniRadio.propsNeedCastKeys, UniRadio.emits, UniRadio.components, UniRadio.styles)
}, { instance, _ ->
	UniRadio(instance)
})
val UniRadioGroupClass = CreateVueComponent(UniRadioGroup::class.java, {
	VueComponentOptions(UniRadioGroup.name, UniRadioGroup.inheritAttrs, null, true, "component", UniRadioGroup.inject, UniRadioGroup.props, UniRadioGroup.propsNeedCastKeys, UniRadioGroup.emits, UniRadioGroup.components, UniRadioGroup.styles)
}, { instance, _ ->
	UniRadioGroup(instance)
})

val SLIDER_TRACK_HEIGHT: Number = 2
val SLIDER_THUMB_SHADOW: Number = 4
val SLIDER_VALUE_LEFT: Number = 3
val SLIDER_VALUE_WIDTH: Number = 34
val SLIDER_VALUE_FONT_SIZE: Number = 14
val SLIDER_BLOCK_SIZE_MIN_VALUE: Number = 12
val SLIDER_BLOCK_SIZE_MAX_VALUE: Number = 28
val SCALED_TOUCH_SLOP: Number = 4

val UniSliderClass = CreateVueComponent(UniSlider::class.java, {
	VueComponentOptions(UniSlider.name, UniSlider.inheritAttrs, null, true, "component", UniSlider.inject, UniSlider.props, UniSlider.propsNeedCastKeys, UniSlider.emits, UniSlider.components, UniSlider.styles)
}, { instance, _ ->
	UniSlider(instance)
})

val UniSwitchClass = CreateVueComponent(UniSwitch::class.java, {
	VueComponentOptions(UniSwitch.name, UniSwitch.inheritAttrs, null, true, "component", UniSwitch.inject, UniSwitch.props, UniSwitch.propsNeedCastKeys, UniSwitch.emits, UniSwitch.components, UniSwitch.styles)
}, { instance, _ ->
	UniSwitch(instance)
})

val FRAMEWORK_COMPONENTS: UTSArray<String> = _uA(
	"checkbox",
	"checkbox-group",
	"form",
	"navigator",
	"picker-view",
	"picker-view-column",
	"progress",
	"radio",
	"radio-group",
	"slider",
	"switch",
)

fun initComponents(app: VueApp) {
	app.component("checkbox", UniCheckboxClass)
	app.component("checkbox-group", UniCheckboxGroupClass)
	app.component("form", UniFormClass)
	app.component("navigator", UniNavigatorClass)
	app.component("picker-view", UniPickerViewClass)
	app.component("picker-view-column", UniPickerViewColumnClass)
	app.component("progress", UniProgressClass)
	app.component("radio", UniRadioClass)
	app.component("radio-group", UniRadioGroupClass)
	app.component("slider", UniSliderClass)
	app.component("switch", UniSwitchClass)
}

val extApiComponents = Map<String, CreateVueComponent>();

fun registerExtApiComponent(name: String, component: CreateVueComponent) {
	extApiComponents.set(name, component);
}

fun initExtApiComponents(vueApp: VueApp) {
	extApiComponents.forEach({ component, name ->
		vueApp.component(name, component);
	});
}

fun shouldSetAsProp(_el: Any, _key: String, _value: Any, _isSVG: Boolean): Boolean {
	return false;
}

val pages = UTSArray<Page>();

fun getAllPages(): UTSArray<Page> {
	return pages;
}

fun removePage(page: Page) {
	val index = pages.indexOf(page);
	if (index != -1) {
		pages.splice(index, 1);
		page.`$page`.setVm(null);
	}
}

fun clearPages() {
	var index = 0
	while (index < pages.length) {
		pages[index].`$page`.setVm(null);
		index++
	}

	pages.splice(0, pages.length);
}

fun reStartPage(isTabBar: Boolean, url: String, callback: Function<*>) {
	clearVueRuntimeCore();
	if (isTabBar) {
		clearTabBarStatus();
		getSwitchTab()(SwitchTabOptions(url, success = { callFunction(callback, UTSArray()) }))
	} else {
		getNavigateTo()(NavigateToOptions(url, success = { callFunction(callback, UTSArray()) }))
	}
}

var __getWebViewEvalJSCode: () -> String = fun(): String { return "" }
var __sendConsoleData: (log: String) -> Unit = fun(log: String) {}

fun __registerWebViewUniConsole(getEvalJSCode: () -> String, sendConsoleData: (log: String) -> Unit) {
	__getWebViewEvalJSCode = getEvalJSCode;
	__sendConsoleData = sendConsoleData;
}

fun __initWebViewUniConsole(el: UniElement, route: String) {
	if (el is UniWebViewElement) {
		val code = __getWebViewEvalJSCode();
		if (code != "") {
			// 网页加载时先写入当前页面路由，再注入控制台脚本
			val startCode = if (route.length > 0) {
				"(function(){" + "window.__UNI_PAGE_ROUTE__='" + route + "';" + "})();";
			} else {
				""
			};
			el.addEventListener("loading", { _: UniEvent ->
				(el as UniWebViewElement).evalJS(startCode + code);
			});
		}
	}
}

fun onWebViewServiceMessage(message: UniWebViewServiceMessageEvent) {
	val data = message.data as UTSJSONObject;
	val name = data.getString("args.data.name")
	if (name == null) {
		return
	}
	if (name == "console") {
		val log = data.getString("args.data.arg", "");
		if (log != "") {
			__sendConsoleData(log);
		}
		return
	}
	val url = data.getString("args.data.arg.url", "");
	when (name) {
		"reLaunch" -> {
			getReLaunch()(
				ReLaunchOptions(
					url
				)
			)
		}
		"navigateBack" -> {
			val delta = data.getNumber("args.data.arg.delta") ?: 1;
			getNavigateBack()(
				NavigateBackOptions(delta)
			)
		}
		"redirectTo" -> {
			getRedirectTo()(
				RedirectToOptions(
					url
				)
			)
		}
		"switchTab" -> {
			getSwitchTab()(
				SwitchTabOptions(
					url
				)
			)
		}
		"navigateTo" -> {
			getNavigateTo()(
				NavigateToOptions(url)
			)
		}
		else -> {
			console.log("onWebViewServiceMessage args invalid");
		}
	}
}

fun registerSystemRoute(route: String, component: CreateVueComponent) {
	io.dcloud.uniapp.framework.runtime.registerSystemRoute(route, component);
}

fun createNormalPage(vm: Page): UniNormalPage {
	val page = UniNormalPageImpl();
	page.route = vm.route;
	val options = vm.options as OnLoadOptions;

	page.setOptions(options);
	page.setVm(vm);
	page.`set$vm`(vm);

	page.getParentPage = fun(): UniPage? {
		return null;
	}
	// getDialogPages
	page.getDialogPages = fun(): UTSArray<UniDialogPage> {
		return vm.`$dialogPages`;
	}
	// getSystemDialogPages
	page.`$getSystemDialogPages` = fun(): UTSArray<UniDialogPage> {
		return vm.`$systemDialogPages`;
	}
	page.getElementById = fun(id: String): UniElement? {
		val bodyNode = vm.`$el`?.parentNode
		if (bodyNode == null) {
			console.warn("bodyNode is null");
			return null;
		}
		return bodyNode.querySelector("#$id");
	}
	return page;
}

// 跳转逻辑处理-----
fun dialogPageTriggerParentHide(dialogOptions: Map<String, Any?>?) {
	dialogPageTriggerParentLifeCycle(dialogOptions, ON_HIDE);
}

fun dialogPageTriggerParentShow(dialogOptions: Map<String, Any?>?) {
	dialogPageTriggerParentLifeCycle(dialogOptions, ON_SHOW);
}

/**
 * 某些弹窗（通过配置）打开时，父 Page（且必须是最后一个 Page）收到 hide 事件（不通知弹窗），当所有打开的弹窗都关闭才触发 Page 的 show 事件
 */
fun dialogPageTriggerParentLifeCycle(dialogOptions: Map<String, Any?>?, lifeCycle: String) {
	if (dialogOptions == null) {
		return;
	}
	val triggerParentHide = dialogOptions["triggerParentHide"] == true;
	val parentPage = dialogOptions["parentPage"];

	if (triggerParentHide != true) {
		return;
	}
	val pages = getCurrentPages();
	val lastPage = pages[pages.length - 1];
	if (lastPage == null) {
		return;
	}
	if (parentPage != null && parentPage !== lastPage) {
		return;
	}

	var showDialogCount: Number = 0;

	val dialogPages = lastPage.getDialogPages() as UTSArray<UniDialogPage>
	for (index in 0 until dialogPages.length.toInt()) {
		val dialog = dialogPages[index]
		val isTriggerParentHide = dialog.getVm()?.`$dialogOptions`?.get("triggerParentHide") == true
		if (isTriggerParentHide) {
			// 需要触发父 Page 隐藏
			showDialogCount++;
			if (showDialogCount > 1) {
				return;
			}
		}
	}

	if (showDialogCount <= 1) {
		val systemDialogPages = lastPage.getVm()?.`$systemDialogPages`
		if (systemDialogPages != null) {
			for (index in 0 until systemDialogPages.length.toInt()) {
				val dialog = systemDialogPages[index]
				val isTriggerParentHide = dialog.getVm()?.`$dialogOptions`?.get("triggerParentHide")
				if (isTriggerParentHide == true) {
					showDialogCount++;
					if (showDialogCount > 1) {
						return;
					}
				}
			}
		}
	}

	invokeHook(lastPage.getVm()!!.`$`, lifeCycle);
}
// 跳转逻辑处理=======

fun onShow(hook: (option: OnShowOptions) -> Unit) {
	onShow(hook as Any, currentInstance)
}
fun onShow(hook: (option: OnShowOptions) -> Unit, target: GenericComponentInstance?) {
	onShow(hook as Any, target)
}
fun onShow(hook: () -> Unit) {
	onShow(hook as Any, currentInstance)
}
fun onShow(hook: () -> Unit, target: GenericComponentInstance?) {
	onShow(hook as Any, target)
}
fun onShow(hook: Any, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_SHOW, hook, target)
}
fun onHide(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_HIDE, hook, target)
}

fun onLoad(hook: (option: OnLoadOptions) -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHookWithArg(ON_LOAD, hook, target)
}
// 在 App 组件中不注册页面级 show/hide
fun onPageShow(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	if (isUniApp(target)) {
		return;
	}
	onShow(hook, target);
}
fun onPageHide(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	if (isUniApp(target)) {
		return;
	}
	onHide(hook, target);
}

fun onReady(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_READY, hook, target)
}
fun onUnload(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_UNLOAD, hook, target)
}
fun onPullDownRefresh(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_PULL_DOWN_REFRESH, hook, target)
}
fun onPageScroll(hook: (option: OnPageScrollOptions) -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHookWithArg(ON_PAGE_SCROLL, hook, target)
}
fun onReachBottom(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_REACH_BOTTOM, hook, target)
}
/**
 * 页面处理物理返回键
 */
@Suppress("UNCHECKED_CAST")
fun onBackPress(hook: (option: OnBackPressOptions) -> Boolean, target: GenericComponentInstance? = currentInstance) {
	injectHookWithArg(ON_BACK_PRESS, hook as (arg: Any?) -> Unit, target)
}
fun onResize(hook: (option: OnResizeOptions) -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHookWithArg(ON_RESIZE, hook, target)
}
/**
 * 应用退出时触发
 */
fun onExit(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_EXIT, hook, target)
}
/**
 * 非 App 组件中注册的错误钩子挂到应用实例上
 */
fun onError(hook: (err: Any) -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHookWithArg(ON_ERROR, hook, if (isUniApp(target)) target else getBaseApp().`$`)
}
fun onLaunch(hook: (option: OnLaunchOptions) -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHookWithArg(ON_LAUNCH, hook, target)
}

fun isUniApp(target: GenericComponentInstance?): Boolean {
	return target?.options?.type == "app";
}

/**
 * 应用级别的 show 钩子；在非 App 组件中使用时注册到应用实例上，并在组件卸载前移除
 */
fun onAppShow(hook: (option: OnShowOptions) -> Unit, target: GenericComponentInstance? = currentInstance) {

	val isApp = isUniApp(target);
	val targetHook = (injectHookWithArg(ON_SHOW, hook, if (isApp) target else getBaseApp().`$`) as ((option: OnShowOptions) -> Unit)?);

	if (isApp || targetHook == null) {
		return;
	}

	onBeforeUnmount(
		fun() {
			removeHook(ON_SHOW, hook, targetHook, getBaseApp().`$`)
		},
		target
	);
}
/**
 * 应用级别的 hide 钩子；在非 App 组件中使用时注册到应用实例上，并在组件卸载前移除
 */
fun onAppHide(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {

	val isApp = isUniApp(target);
	val targetHook = injectHook(ON_HIDE, hook, if (isApp) target else getBaseApp().`$`) as (() -> Unit)?;

	if (isApp || targetHook == null) {
		return;
	}

	onBeforeUnmount(
		fun() {
			removeHook(ON_HIDE, hook, targetHook, getBaseApp().`$`)
		},
		target
	);
}

fun <T> removeHook(type: String, hook: T, wrappedHook: T, target: GenericComponentInstance) {
	target.hookCache.delete(hook as Any);
	val lifecycle = target.lifecycles[type] as UTSArray<Any>?;
	if (lifecycle != null) {
		val index = lifecycle.findIndex(fun(item): Boolean {
			return item === wrappedHook;
		});
		if (index != -1) {
			lifecycle.splice(index, 1)
		}
	}
}

fun onLastPageBackPress(hook: () -> Unit, target: GenericComponentInstance? = currentInstance) {
	injectHook(ON_LAST_PAGE_BACK_PRESS, hook, target)
}
