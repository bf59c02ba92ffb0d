/*
 * Message record with a body and a sender uid, plus an optional about_msg_id.
 */
package uni.UNIC50103A

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

    open class BaseMsgItem(
        @JsonNotNull
        open var body: String,
        @JsonNotNull
        open var from_uid: String,
        open var about_msg_id: String? = null
    ) : UTSObject()
