/*
 * Detail payload for a web view download event: the URL, user agent, content disposition, MIME
 * type and content length, all set by the single constructor and mutable afterwards.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSObject

class UniWebViewDownloadEventDetail : UTSObject {
    constructor(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Number,
    ) {
        this.url = url
        this.userAgent = userAgent
        this.contentDisposition = contentDisposition
        this.mimetype = mimetype
        this.contentLength = contentLength
    }

    var url: String

    var userAgent: String

    var contentDisposition: String

    var mimetype: String

    var contentLength: Number
}
