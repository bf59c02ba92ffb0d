// Stand-in for the framework's swiper adapter: the page views; in circular mode (two pages or more)
// it reports many rounds of them, so the pager can keep moving either way, and maps a pager position
// to its page by the remainder.
package io.dcloud.uniapp.ui.view.swiper2

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class MainPagerAdapter : RecyclerView.Adapter<MainPagerAdapter.Holder>() {
    class Holder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    private val pages = mutableListOf<View>()
    private var circular = false
    private var pager: ViewPager2? = null

    fun bindViewPager(viewPager: ViewPager2) {
        pager = viewPager
    }

    fun setCircular(circular: Boolean) {
        this.circular = circular
    }

    fun isCircular(): Boolean = circular

    private val looping get() = circular && pages.size > 1

    fun realCount(): Int = pages.size

    /** The page of the pager's current item. */
    fun currentIndex(): Int = if (pages.isEmpty()) 0 else (pager?.currentItem ?: 0) % pages.size

    /** The pager position of a page: the one nearest the current item (mid-range when at the start). */
    fun toPagerPosition(realIndex: Int): Int {
        if (!looping) return realIndex
        val n = pages.size
        val cur = pager?.currentItem ?: 0
        if (cur < n) return ROUNDS / 2 * n + realIndex
        val base = cur - cur % n + realIndex
        return listOf(base - n, base, base + n).minByOrNull { kotlin.math.abs(it - cur) }!!
    }

    fun addPage(view: View) = addPageAt(view, pages.size)

    fun addPageAt(view: View, index: Int) {
        val page = currentIndex()
        pages.add(index.coerceIn(0, pages.size), view)
        notifyDataSetChanged()
        if (looping) pager?.setCurrentItem(toPagerPosition(page), false)
    }

    override fun getItemCount(): Int = if (looping) pages.size * ROUNDS else pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val page = pages[position % pages.size]
        if (page.parent === holder.frame) return
        holder.frame.removeAllViews()
        (page.parent as? ViewGroup)?.removeView(page)
        holder.frame.addView(page, FrameLayout.LayoutParams(-1, -1))
    }

    companion object {
        private const val ROUNDS = 1000
    }
}
