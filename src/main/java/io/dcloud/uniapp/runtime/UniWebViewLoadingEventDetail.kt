/*
 * Holds the url and src reported for a web view loading event.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSObject

class UniWebViewLoadingEventDetail (
    var url: String,
    var src: String
) : UTSObject()
