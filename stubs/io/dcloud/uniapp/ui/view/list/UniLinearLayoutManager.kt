// Stand-in for the framework's linear layout manager of lists.
package io.dcloud.uniapp.ui.view.list

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class UniLinearLayoutManager(context: Context) : LinearLayoutManager(context)

/** The list contract as the list component names it. */
typealias ListRecyclerView = ScrollableListView
