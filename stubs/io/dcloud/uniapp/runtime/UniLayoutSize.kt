// Stand-in for the framework's layout sizes: a measured size and the constraints of a measure,
// in CSS px (dp); a null bound is no bound.
package io.dcloud.uniapp.runtime

class UniLayoutSize {
    var width: Number = 0
    var height: Number = 0
}

class UniLayoutConstraintSize(
    var minWidth: Number? = null,
    var maxWidth: Number? = null,
    var minHeight: Number? = null,
    var maxHeight: Number? = null,
)
