/*
 * Plain record of a chat's id, title and update time, each marked JsonNotNull.
 */
package uni.UNIC50103A

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AiChat(
    @JsonNotNull
    open var id: String,
    @JsonNotNull
    open var title: String,
    @JsonNotNull
    open var update_time: Number,
) : UTSObject()
