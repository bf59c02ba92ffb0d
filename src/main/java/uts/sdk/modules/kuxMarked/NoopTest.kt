/*
 * Holds a single callback, exec, that takes no arguments and returns nothing.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSObject

open class NoopTest (
    var exec: () -> Unit
) : UTSObject()
