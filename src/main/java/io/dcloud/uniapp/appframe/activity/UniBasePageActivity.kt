/*
 * Wraps a page activity's framework callbacks so that listeners registered for its page route run
 * immediately before and after the Android implementation. Every override first asks
 * UniActivityCallbackUtil for one of five listener groups: window, activity, component, key event
 * or lifecycle. It notifies each listener with a fresh UniActivityParams, calls super, then
 * notifies the same fetched list again. Methods that return a value put super's result into the
 * post-phase params and return that result unchanged, so listeners can observe it but not replace
 * it. Subclasses only supply pageRoute, which is read at the start of every callback, including
 * onCreate before super.onCreate.
 */
package io.dcloud.uniapp.appframe.activity

import android.app.Activity
import android.app.TaskStackBuilder
import android.app.assist.AssistContent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.AttributeSet
import android.view.ActionMode
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.dcloud.uniapp.runtime.UniActivityCallback
import io.dcloud.uniapp.runtime.UniActivityCallbackUtil
import io.dcloud.uniapp.runtime.UniActivityComponentCallback
import io.dcloud.uniapp.runtime.UniActivityKeyEventCallback
import io.dcloud.uniapp.runtime.UniActivityLifeCycleCallback
import io.dcloud.uniapp.runtime.UniActivityParams
import io.dcloud.uniapp.runtime.UniActivityWindowCallback

/**
 * 由页面 Activity 参与的全部回调类型
 *
 * 每个回调先通知 pre 回调，再调用 super，最后通知 post 回调
 */
abstract class UniBasePageActivity : AppCompatActivity() {

    /**
     * 当前页面路由
     */
    abstract val pageRoute: String

    /**
     * Super may route the event on to onKeyDown, onKeyUp, onKeyLongPress or onKeyMultiple, which
     * are overridden below. When it does, the key-event listeners' pre and post pair runs nested
     * between this method's window pre and post calls. ret, for example true when the event was
     * consumed, reaches post listeners only through the params.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The list is fetched once and reused for both phases. If any pre listener throws, the
        // exception propagates, and super and the post phase are skipped.
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        // A new UniActivityParams is built for each listener in each phase, so three listeners
        // cause six allocations per call.
        callbacks.forEach { it.dispatchPreKeyEvent(UniActivityParams(this, pageRoute), event) }
        val ret = super.dispatchKeyEvent(event)
        callbacks.forEach { it.dispatchKeyEvent(UniActivityParams(this, pageRoute, ret), event) }
        return ret
    }


    /**
     * Window listeners receive the same mode object in both phases; it may be null, as the
     * nullable signature allows.
     */
    override fun onActionModeFinished(mode: ActionMode?) {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreActionModeFinished(UniActivityParams(this, pageRoute), mode) }
        super.onActionModeFinished(mode)
        callbacks.forEach { it.onActionModeFinished(UniActivityParams(this, pageRoute), mode) }
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreActionModeStarted(UniActivityParams(this, pageRoute), mode) }
        super.onActionModeStarted(mode)
        callbacks.forEach { it.onActionModeStarted(UniActivityParams(this, pageRoute), mode) }
    }

    /**
     * Super can forward the result to this activity's fragments, so pre listeners see it before
     * any fragment does and post listeners see it after. data is null when the finished activity
     * set no result intent.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreActivityResult(UniActivityParams(this, pageRoute), requestCode, resultCode, data) }
        super.onActivityResult(requestCode, resultCode, data)
        callbacks.forEach { it.onActivityResult(UniActivityParams(this, pageRoute), requestCode, resultCode, data) }
    }

    /**
     * Declared public, which widens the protected framework method, so any caller can invoke it
     * and fire these listeners. The framework can apply the theme while launching the activity,
     * before onCreate, so pageRoute must already return a usable value at that point.
     */
    public override fun onApplyThemeResource(theme: Resources.Theme, resid: Int, first: Boolean) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreApplyThemeResource(UniActivityParams(this, pageRoute), theme, resid, first) }
        super.onApplyThemeResource(theme, resid, first)
        callbacks.forEach { it.onApplyThemeResource(UniActivityParams(this, pageRoute), theme, resid, first) }
    }

    /**
     * Runs for each fragment attached through this activity. The same fragment instance goes to
     * both phases, so a pre listener's changes to it are visible to super.
     */
    override fun onAttachFragment(fragment: Fragment) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreAttachFragment(UniActivityParams(this, pageRoute), fragment) }
        super.onAttachFragment(fragment)
        callbacks.forEach { it.onAttachFragment(UniActivityParams(this, pageRoute), fragment) }
    }

    override fun onAttachedToWindow() {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreAttachedToWindow(UniActivityParams(this, pageRoute)) }
        super.onAttachedToWindow()
        callbacks.forEach { it.onAttachedToWindow(UniActivityParams(this, pageRoute)) }
    }

    /**
     * Super can pop a fragment back stack or finish the activity. Post listeners may therefore run
     * on an activity that is already finishing.
     */
    override fun onBackPressed() {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreBackPressed(UniActivityParams(this, pageRoute)) }
        super.onBackPressed()
        callbacks.forEach { it.onBackPressed(UniActivityParams(this, pageRoute)) }
    }

    public override fun onChildTitleChanged(childActivity: Activity, title: CharSequence) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreChildTitleChanged(UniActivityParams(this, pageRoute), childActivity, title) }
        super.onChildTitleChanged(childActivity, title)
        callbacks.forEach { it.onChildTitleChanged(UniActivityParams(this, pageRoute), childActivity, title) }
    }

    /**
     * Uses the component group, shared with onLowMemory and onTrimMemory. The framework calls this
     * only for configuration changes the activity declares it handles itself; otherwise the
     * activity is recreated and this method is not reached.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val callbacks = UniActivityCallbackUtil.getComponentCBLs(pageRoute)
        callbacks.forEach { it.onPreConfigurationChanged(UniActivityParams(this, pageRoute), newConfig) }
        super.onConfigurationChanged(newConfig)
        callbacks.forEach { it.onConfigurationChanged(UniActivityParams(this, pageRoute), newConfig) }
    }

    /**
     * Fires when setContentView or addContentView replaces the content, so these listeners can run
     * from inside a subclass's onCreate, before the lifecycle post-create listeners.
     */
    override fun onContentChanged() {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreContentChanged(UniActivityParams(this, pageRoute)) }
        super.onContentChanged()
        callbacks.forEach { it.onContentChanged(UniActivityParams(this, pageRoute)) }
    }

    /**
     * Shares the menu instance with super, so a pre listener's edits to the closing menu are
     * visible to super.
     */
    override fun onContextMenuClosed(menu: Menu) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreContextMenuClosed(UniActivityParams(this, pageRoute), menu) }
        super.onContextMenuClosed(menu)
        callbacks.forEach { it.onContextMenuClosed(UniActivityParams(this, pageRoute), menu) }
    }

    /**
     * Pre listeners run before super.onCreate, so they see the activity before AppCompat and
     * restored fragment state are set up. savedInstanceState is null on a fresh launch and
     * non-null when the activity is recreated. Because pageRoute is read here first, it must not
     * depend on anything super.onCreate initialises.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        val callbacks = UniActivityCallbackUtil.getLifeCycleCbLs(pageRoute)
        callbacks.forEach { it.onPreCreate(UniActivityParams(this, pageRoute), savedInstanceState) }
        super.onCreate(savedInstanceState)
        callbacks.forEach { it.onCreate(UniActivityParams(this, pageRoute), savedInstanceState) }
    }

    /**
     * Pre and post listeners receive the same menu that super fills, so items added in the pre
     * phase come before super's items, and post listeners see the combined menu.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreCreateContextMenu(UniActivityParams(this, pageRoute), menu, v, menuInfo) }
        super.onCreateContextMenu(menu, v, menuInfo)
        callbacks.forEach { it.onCreateContextMenu(UniActivityParams(this, pageRoute), menu, v, menuInfo) }
    }

    /**
     * The inflater can call this once per inflated view, so listeners may run many times during a
     * single setContentView. ret is null when super does not create the view itself and leaves
     * creation to the inflater; post listeners receive that null in the params.
     */
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreCreateView(UniActivityParams(this, pageRoute), parent, name, context, attrs) }
        val ret = super.onCreateView(parent, name, context, attrs)
        callbacks.forEach { it.onCreateView(UniActivityParams(this, pageRoute, ret), parent, name, context, attrs) }
        return ret
    }

    /**
     * Post listeners run after super.onDestroy has completed, when the activity is already
     * destroyed.
     */
    public override fun onDestroy() {
        val callbacks = UniActivityCallbackUtil.getLifeCycleCbLs(pageRoute)
        callbacks.forEach { it.onPreDestroy(UniActivityParams(this, pageRoute)) }
        super.onDestroy()
        callbacks.forEach { it.onDestroy(UniActivityParams(this, pageRoute)) }
    }

    override fun onDetachedFromWindow() {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreDetachedFromWindow(UniActivityParams(this, pageRoute)) }
        super.onDetachedFromWindow()
        callbacks.forEach { it.onDetachedFromWindow(UniActivityParams(this, pageRoute)) }
    }

    /**
     * For the back key, super may start tracking the event so that the matching onKeyUp triggers
     * onBackPressed. That would fire the activity group's back-press pair from inside the key-up
     * call.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val callbacks = UniActivityCallbackUtil.getKeyEventCBLs(pageRoute)
        callbacks.forEach { it.onPreKeyDown(UniActivityParams(this, pageRoute), keyCode, event) }
        val ret = super.onKeyDown(keyCode, event)
        callbacks.forEach { it.onKeyDown(UniActivityParams(this, pageRoute, ret), keyCode, event) }
        return ret
    }

    /**
     * The long press reaches this method only if an earlier key-down started tracking the event;
     * ret then reflects super's handling.
     */
    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        val callbacks = UniActivityCallbackUtil.getKeyEventCBLs(pageRoute)
        callbacks.forEach { it.onPreKeyLongPress(UniActivityParams(this, pageRoute), keyCode, event) }
        val ret = super.onKeyLongPress(keyCode, event)
        callbacks.forEach { it.onKeyLongPress(UniActivityParams(this, pageRoute, ret), keyCode, event) }
        return ret
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        val callbacks = UniActivityCallbackUtil.getKeyEventCBLs(pageRoute)
        callbacks.forEach { it.onPreKeyMultiple(UniActivityParams(this, pageRoute), keyCode, repeatCount, event) }
        val ret = super.onKeyMultiple(keyCode, repeatCount, event)
        callbacks.forEach { it.onKeyMultiple(UniActivityParams(this, pageRoute, ret), keyCode, repeatCount, event) }
        return ret
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val callbacks = UniActivityCallbackUtil.getKeyEventCBLs(pageRoute)
        callbacks.forEach { it.onPreKeyUp(UniActivityParams(this, pageRoute), keyCode, event) }
        val ret = super.onKeyUp(keyCode, event)
        callbacks.forEach { it.onKeyUp(UniActivityParams(this, pageRoute, ret), keyCode, event) }
        return ret
    }

    /**
     * Receives only the component group, the same one used by onConfigurationChanged and
     * onTrimMemory.
     */
    override fun onLowMemory() {
        val callbacks = UniActivityCallbackUtil.getComponentCBLs(pageRoute)
        callbacks.forEach { it.onPreLowMemory(UniActivityParams(this, pageRoute)) }
        super.onLowMemory()
        callbacks.forEach { it.onLowMemory(UniActivityParams(this, pageRoute)) }
    }

    /**
     * Super does not replace getIntent(), so listeners that need the new intent must read this
     * argument. It can be null per the signature.
     */
    public override fun onNewIntent(intent: Intent?) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreNewIntent(UniActivityParams(this, pageRoute), intent) }
        super.onNewIntent(intent)
        callbacks.forEach { it.onNewIntent(UniActivityParams(this, pageRoute), intent) }
    }

    /**
     * The suppression covers the deprecated framework callback; the pre, super, post order is
     * unchanged.
     */
    @Suppress("DEPRECATION")
    override fun onOptionsMenuClosed(menu: Menu) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreOptionsMenuClosed(UniActivityParams(this, pageRoute), menu) }
        super.onOptionsMenuClosed(menu)
        callbacks.forEach { it.onOptionsMenuClosed(UniActivityParams(this, pageRoute), menu) }
    }

    @Suppress("DEPRECATION")
    override fun onPanelClosed(featureId: Int, menu: Menu) {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPrePanelClosed(UniActivityParams(this, pageRoute), featureId, menu) }
        super.onPanelClosed(featureId, menu)
        callbacks.forEach { it.onPanelClosed(UniActivityParams(this, pageRoute), featureId, menu) }
    }

    /**
     * Lifecycle listeners see pre-pause while the activity is still resumed, and post-pause after
     * super has paused fragments and the AppCompat delegate.
     */
    public override fun onPause() {
        val callbacks = UniActivityCallbackUtil.getLifeCycleCbLs(pageRoute)
        callbacks.forEach { it.onPrePause(UniActivityParams(this, pageRoute)) }
        super.onPause()
        callbacks.forEach { it.onPause(UniActivityParams(this, pageRoute)) }
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPrePointerCaptureChanged(UniActivityParams(this, pageRoute), hasCapture) }
        super.onPointerCaptureChanged(hasCapture)
        callbacks.forEach { it.onPointerCaptureChanged(UniActivityParams(this, pageRoute), hasCapture) }
    }

    override fun onPrepareNavigateUpTaskStack(builder: TaskStackBuilder) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPrePrepareNavigateUpTaskStack(UniActivityParams(this, pageRoute), builder) }
        super.onPrepareNavigateUpTaskStack(builder)
        callbacks.forEach { it.onPrepareNavigateUpTaskStack(UniActivityParams(this, pageRoute), builder) }
    }

    override fun onProvideAssistContent(outContent: AssistContent) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreProvideAssistContent(UniActivityParams(this, pageRoute), outContent) }
        super.onProvideAssistContent(outContent)
        callbacks.forEach { it.onProvideAssistContent(UniActivityParams(this, pageRoute), outContent) }
    }

    override fun onProvideAssistData(data: Bundle) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreProvideAssistData(UniActivityParams(this, pageRoute), data) }
        super.onProvideAssistData(data)
        callbacks.forEach { it.onProvideAssistData(UniActivityParams(this, pageRoute), data) }
    }

    /**
     * data is a mutable list shared with super, so shortcut groups added by pre listeners are
     * visible to super. Post listeners see what super added.
     */
    override fun onProvideKeyboardShortcuts(data: MutableList<KeyboardShortcutGroup>?, menu: Menu?, deviceId: Int) {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreProvideKeyboardShortcuts(UniActivityParams(this, pageRoute), data, menu, deviceId) }
        super.onProvideKeyboardShortcuts(data, menu, deviceId)
        callbacks.forEach { it.onProvideKeyboardShortcuts(UniActivityParams(this, pageRoute), data, menu, deviceId) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // toMutableList creates a new copy for every listener in every phase, so a listener
        // editing its list affects neither super nor other listeners. grantResults, in contrast,
        // is the same array everywhere, so a pre listener's changes reach super. With two
        // listeners, four separate lists are created.
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreRequestPermissionsResult(UniActivityParams(this, pageRoute), requestCode, permissions.toMutableList(), grantResults) }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        callbacks.forEach { it.onRequestPermissionsResult(UniActivityParams(this, pageRoute), requestCode, permissions.toMutableList(), grantResults) }
    }

    /**
     * Runs only when the activity returns from the stopped state and precedes onStart. A fresh
     * launch goes through onCreate, onStart and onResume without it.
     */
    public override fun onRestart() {
        val callbacks = UniActivityCallbackUtil.getLifeCycleCbLs(pageRoute)
        callbacks.forEach { it.onPreRestart(UniActivityParams(this, pageRoute)) }
        super.onRestart()
        callbacks.forEach { it.onRestart(UniActivityParams(this, pageRoute)) }
    }

    public override fun onResume() {
        val callbacks = UniActivityCallbackUtil.getLifeCycleCbLs(pageRoute)
        callbacks.forEach { it.onPreResume(UniActivityParams(this, pageRoute)) }
        super.onResume()
        callbacks.forEach { it.onResume(UniActivityParams(this, pageRoute)) }
    }

    /**
     * ret is true when super started a search. Post listeners get it through the params, and it is
     * returned unchanged.
     */
    override fun onSearchRequested(): Boolean {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreSearchRequested(UniActivityParams(this, pageRoute)) }
        val ret = super.onSearchRequested()
        callbacks.forEach { it.onSearchRequested(UniActivityParams(this, pageRoute, ret)) }
        return ret
    }

    /**
     * The start pair runs after onCreate or onRestart and before onResume, as the framework orders
     * these calls.
     */
    public override fun onStart() {
        val callbacks = UniActivityCallbackUtil.getLifeCycleCbLs(pageRoute)
        callbacks.forEach { it.onPreStart(UniActivityParams(this, pageRoute)) }
        super.onStart()
        callbacks.forEach { it.onStart(UniActivityParams(this, pageRoute)) }
    }

    public override fun onStop() {
        val callbacks = UniActivityCallbackUtil.getLifeCycleCbLs(pageRoute)
        callbacks.forEach { it.onPreStop(UniActivityParams(this, pageRoute)) }
        super.onStop()
        callbacks.forEach { it.onStop(UniActivityParams(this, pageRoute)) }
    }

    public override fun onTitleChanged(title: CharSequence, color: Int) {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreTitleChanged(UniActivityParams(this, pageRoute), title, color) }
        super.onTitleChanged(title, color)
        callbacks.forEach { it.onTitleChanged(UniActivityParams(this, pageRoute), title, color) }
    }

    /**
     * level is passed through unchanged to both phases and super; this method does no mapping or
     * filtering.
     */
    override fun onTrimMemory(level: Int) {
        val callbacks = UniActivityCallbackUtil.getComponentCBLs(pageRoute)
        callbacks.forEach { it.onPreTrimMemory(UniActivityParams(this, pageRoute), level) }
        super.onTrimMemory(level)
        callbacks.forEach { it.onTrimMemory(UniActivityParams(this, pageRoute), level) }
    }

    /**
     * Activity's own dispatch calls this before delivering key and touch events. These activity
     * listeners can therefore run inside a dispatchKeyEvent window pair.
     */
    override fun onUserInteraction() {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreUserInteraction(UniActivityParams(this, pageRoute)) }
        super.onUserInteraction()
        callbacks.forEach { it.onUserInteraction(UniActivityParams(this, pageRoute)) }
    }

    /**
     * Fires when the user moves the activity to the background, before onPause; it is not fired
     * when another activity is started for a result over this one.
     */
    public override fun onUserLeaveHint() {
        val callbacks = UniActivityCallbackUtil.getActivityCBLs(pageRoute)
        callbacks.forEach { it.onPreUserLeaveHint(UniActivityParams(this, pageRoute)) }
        super.onUserLeaveHint()
        callbacks.forEach { it.onUserLeaveHint(UniActivityParams(this, pageRoute)) }
    }

    /**
     * The params object is shared with super, so attribute changes made by pre listeners are seen
     * by super.
     */
    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreWindowAttributesChanged(UniActivityParams(this, pageRoute), params) }
        super.onWindowAttributesChanged(params)
        callbacks.forEach { it.onWindowAttributesChanged(UniActivityParams(this, pageRoute), params) }
    }

    /**
     * hasFocus is passed as given. Listeners can get a false then true sequence when dialogs or
     * other windows take focus briefly.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreWindowFocusChanged(UniActivityParams(this, pageRoute), hasFocus) }
        super.onWindowFocusChanged(hasFocus)
        callbacks.forEach { it.onWindowFocusChanged(UniActivityParams(this, pageRoute), hasFocus) }
    }

    /**
     * ret is null when super starts no mode. Post listeners receive that null in the params, and
     * it is returned as is.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreWindowStartingActionMode(UniActivityParams(this, pageRoute), callback) }
        val ret = super.onWindowStartingActionMode(callback)
        callbacks.forEach { it.onWindowStartingActionMode(UniActivityParams(this, pageRoute, ret), callback) }
        return ret
    }

    /**
     * If super delegates to the one-argument overload, that overload's window listeners run nested
     * inside this method's pre and post calls.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val callbacks = UniActivityCallbackUtil.getWindowCBLs(pageRoute)
        callbacks.forEach { it.onPreWindowStartingActionMode(UniActivityParams(this, pageRoute), callback, type) }
        val ret = super.onWindowStartingActionMode(callback, type)
        callbacks.forEach { it.onWindowStartingActionMode(UniActivityParams(this, pageRoute, ret), callback, type) }
        return ret
    }

}
