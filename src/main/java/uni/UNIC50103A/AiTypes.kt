package uni.UNIC50103A

import io.dcloud.uniapp.vue.UTSReactiveObject
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSPromise
import uts.sdk.modules.kuxMarked.IToken

/** One chat-completion message, sent as `{role, content}`. */
open class RequestAiCoMessage(
    @JsonNotNull
    open var role: String,
    @JsonNotNull
    open var content: String
) : UTSObject()

/** The chosen provider (a key of llmModelMap) and model; webSearch is the tool bar's toggle. */
open class Llm(
    @JsonNotNull
    open var provider: String,
    @JsonNotNull
    open var model: String,
    @JsonNotNull
    open var webSearch: Boolean = false
) : UTSObject()

/** What the chat store posts to RequestAiWorker: the history and the model to ask. */
open class RequestAiOptions(
    @JsonNotNull
    open var messages: UTSArray<RequestAiCoMessage>,
    @JsonNotNull
    open var llm: Llm
) : UTSObject()

open class ChunkDelta(open var content: String? = null, open var reasoning_content: String? = null) : UTSObject()
open class ChunkMessage(open var content: String? = null) : UTSObject()
open class ChunkChoice(open var delta: ChunkDelta? = null, open var message: ChunkMessage? = null) : UTSObject()

/** One streamed completion chunk (`choices[0].delta`) or a whole answer (`choices[0].message`). */
open class Chunk(open var choices: UTSArray<ChunkChoice>? = null) : UTSObject()

/**
 * An event from the worker to its listeners. [data] carries the text or flag of the set* types;
 * setMarkdownElList carries [action] ("update", "add", "remove"), [index], [count] and [list].
 */
open class OnMessageOptions(
    @JsonNotNull
    open var type: String,
    open var data: Any? = null,
    open var action: String? = null,
    open var index: Number? = null,
    open var count: Number? = null,
    open var list: UTSArray<markdownElItem>? = null
) : UTSObject()

/** A model of a provider as config.json lists it. */
open class LLMModel(
    @JsonNotNull
    open var name: String,
    open var webSearch: Boolean? = null,
    open var thinking: Boolean? = null
) : UTSObject()

/** A provider: the full chat-completions URL, the token getter and its models. */
open class Provider(
    open var baseURL: String? = null,
    open var getToken: (() -> UTSPromise<String>)? = null,
    @JsonNotNull
    open var models: UTSArray<LLMModel> = UTSArray()
) : UTSObject()

/** A line of highlighted code; a non-null [error] means the highlighter could not read the language. */
open class ParseCodeRes(
    @JsonNotNull
    open var tokens: UTSArray<IToken>,
    open var error: Any? = null
) : UTSObject()

/** A chat message: the user's text or the AI's answer with its rendered markdown blocks. */
open class MsgItem(
    open var _id: String? = null,
    @JsonNotNull
    open var body: String,
    @JsonNotNull
    open var from_uid: String,
    open var about_msg_id: String? = null,
    open var error_msg: String? = null,
    open var thinkContent: String? = null,
    @JsonNotNull
    open var markdownElList: UTSArray<markdownElItem> = UTSArray(),
    @JsonNotNull
    open var rendered: Boolean = false
) : UTSReactiveObject() {
    override fun __v_create(__v_isReadonly: Boolean, __v_isShallow: Boolean, __v_skip: Boolean): UTSReactiveObject {
        return MsgItemReactiveObject(this, __v_isReadonly, __v_isShallow, __v_skip)
    }
}
