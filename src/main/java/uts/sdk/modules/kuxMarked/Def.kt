/*
 * Data record with five required strings, type, raw, tag, href and title; only tokens is nullable,
 * defaulting to null.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class Def (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var raw: String,
    @JsonNotNull
    var tag: String,
    @JsonNotNull
    var href: String,
    @JsonNotNull
    var title: String,
    var tokens: UTSArray<Any>? = null
) : UTSObject()
