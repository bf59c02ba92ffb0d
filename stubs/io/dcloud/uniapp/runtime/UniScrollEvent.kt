// Stand-in for the framework's scroll events: `scroll` (positions and deltas in CSS px),
// `scrolltoupper`/`scrolltolower` (the edge reached) and `scrollend`, and the refresher events.
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSObject

open class UniScrollEventDetail(
    var scrollTop: Number = 0, var scrollLeft: Number = 0,
    var scrollHeight: Number = 0, var scrollWidth: Number = 0,
    var deltaX: Number = 0, var deltaY: Number = 0, var direction: String? = null
) : UTSObject()

open class UniScrollEvent(type: String, val detail: UniScrollEventDetail) : UniEvent(type)

open class UniRefresherEventDetail(var dy: Number = 0) : UTSObject()

open class UniRefresherEvent(type: String, val detail: UniRefresherEventDetail = UniRefresherEventDetail()) : UniEvent(type)
