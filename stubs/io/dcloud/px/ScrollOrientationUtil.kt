// Stand-in for the framework's waterflow-axis report: the same report as ScrollDirectionUtil.
package io.dcloud.px

typealias ScrollOrientationUtil = ScrollDirectionUtil
