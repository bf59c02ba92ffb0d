/*
 * Request options that bundle an llm, the message list and an optional stream flag. They also
 * carry optional callbacks: a Chunk for onChunk and onSuccess, a UTSJSONObject for onError and
 * onDone, and the created RequestTask for onTaskCreate.
 */
package uni.UNIC50103A

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject
import uts.sdk.modules.DCloudUniNetwork.RequestTask

    open class BailianOptions(
        @JsonNotNull
        open var llm: Llm,
        @JsonNotNull
        open var messages: UTSArray<RequestAiCoMessage>,
        open var stream: Boolean? = null,
        open var onChunk: ((it: Chunk) -> Unit)? = null,
        open var onError: ((it: UTSJSONObject) -> Unit)? = null,
        open var onDone: ((it: UTSJSONObject) -> Unit)? = null,
        open var onSuccess: ((it: Chunk) -> Unit)? = null,
        open var onTaskCreate: ((res: RequestTask) -> Unit)? = null
    ) : UTSObject()
