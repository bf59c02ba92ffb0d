/*
 * Holds the subject, code, message and URL fields of a web view error event.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSObject

class UniWebViewErrorEventDetail (
    var errSubject: String,
    var errCode: Number,
    var errMsg: String,
    var url: String,
    var fullUrl: String,
    var src: String
) : UTSObject()
