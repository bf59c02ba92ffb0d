/*
 * Holds the url and src reported for a web view load event.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSObject

class UniWebViewLoadEventDetail (
    var url: String,
    var src: String
) : UTSObject()
