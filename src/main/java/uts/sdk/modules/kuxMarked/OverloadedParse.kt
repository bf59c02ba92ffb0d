/*
 * Declares an empty object type with no fields or members of its own.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSObject

open class OverloadedParse() : UTSObject()
