// Stand-in for the framework runtime's activity callback type: every method is a no-op by default.
package io.dcloud.uniapp.runtime

import android.app.Activity
import android.app.TaskStackBuilder
import android.app.assist.AssistContent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.Menu
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Declares hooks for activity events in pairs, a Pre variant beside each post one, every hook
 * taking UniActivityParams plus that event's Android arguments; all bodies are empty, so an
 * implementer overrides only the events it needs, and UniActivityCallbackUtil.getActivityCBLs
 * returns such implementers registered for a page route.
 */
interface UniActivityCallback {
    fun onPreActivityResult(p: UniActivityParams, requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onActivityResult(p: UniActivityParams, requestCode: Int, resultCode: Int, data: Intent?) {}
    fun onPreApplyThemeResource(p: UniActivityParams, theme: Resources.Theme, resid: Int, first: Boolean) {}
    fun onApplyThemeResource(p: UniActivityParams, theme: Resources.Theme, resid: Int, first: Boolean) {}
    fun onPreAttachFragment(p: UniActivityParams, fragment: Fragment) {}
    fun onAttachFragment(p: UniActivityParams, fragment: Fragment) {}
    fun onPreBackPressed(p: UniActivityParams) {}
    fun onBackPressed(p: UniActivityParams) {}
    fun onPreChildTitleChanged(p: UniActivityParams, childActivity: Activity, title: CharSequence) {}
    fun onChildTitleChanged(p: UniActivityParams, childActivity: Activity, title: CharSequence) {}
    fun onPreContextMenuClosed(p: UniActivityParams, menu: Menu) {}
    fun onContextMenuClosed(p: UniActivityParams, menu: Menu) {}
    fun onPreCreateContextMenu(p: UniActivityParams, menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {}
    fun onCreateContextMenu(p: UniActivityParams, menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {}
    fun onPreCreateView(p: UniActivityParams, parent: View?, name: String, context: Context, attrs: AttributeSet) {}
    fun onCreateView(p: UniActivityParams, parent: View?, name: String, context: Context, attrs: AttributeSet) {}
    fun onPreNewIntent(p: UniActivityParams, intent: Intent?) {}
    fun onNewIntent(p: UniActivityParams, intent: Intent?) {}
    fun onPreOptionsMenuClosed(p: UniActivityParams, menu: Menu) {}
    fun onOptionsMenuClosed(p: UniActivityParams, menu: Menu) {}
    fun onPrePrepareNavigateUpTaskStack(p: UniActivityParams, builder: TaskStackBuilder) {}
    fun onPrepareNavigateUpTaskStack(p: UniActivityParams, builder: TaskStackBuilder) {}
    fun onPreProvideAssistContent(p: UniActivityParams, outContent: AssistContent) {}
    fun onProvideAssistContent(p: UniActivityParams, outContent: AssistContent) {}
    fun onPreProvideAssistData(p: UniActivityParams, data: Bundle) {}
    fun onProvideAssistData(p: UniActivityParams, data: Bundle) {}
    fun onPreRequestPermissionsResult(p: UniActivityParams, requestCode: Int, permissions: MutableList<String>, grantResults: IntArray) {}
    fun onRequestPermissionsResult(p: UniActivityParams, requestCode: Int, permissions: MutableList<String>, grantResults: IntArray) {}
    fun onPreTitleChanged(p: UniActivityParams, title: CharSequence, color: Int) {}
    fun onTitleChanged(p: UniActivityParams, title: CharSequence, color: Int) {}
    fun onPreUserInteraction(p: UniActivityParams) {}
    fun onUserInteraction(p: UniActivityParams) {}
    fun onPreUserLeaveHint(p: UniActivityParams) {}
    fun onUserLeaveHint(p: UniActivityParams) {}
}
