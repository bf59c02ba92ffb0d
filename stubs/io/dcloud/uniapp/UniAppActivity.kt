// Stand-in for the framework's app activity: the page activity that hosts the running app.
package io.dcloud.uniapp

import android.os.Bundle
import android.widget.FrameLayout
import io.dcloud.uniapp.appframe.activity.UniBasePageActivity

open class UniAppActivity : UniBasePageActivity() {
    override val pageRoute: String get() = ENTRY_ROUTE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }

    companion object {
        const val ENTRY_ROUTE = "/"
    }
}
