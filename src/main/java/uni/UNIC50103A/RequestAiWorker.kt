/*
 * Runs one AI chat turn and reports its progress to registered listeners as OnMessageOptions
 * events. postMessage starts a request on the io dispatcher, aborts it, or pauses and resumes
 * rendering. requestAi resets the per-turn state, then either replays presetAnswer in timed slices
 * or sends a streaming request through requestAlServer, along with a separate non-streaming
 * request for the chat title. Each content chunk grows msgBody, which is handed to ParseMarkdown,
 * built around beforeUpdateMdElList. That callback diffs a token list against oldMarkdownTokenList
 * and emits add, update or remove events, using a lock and a one-second retry timer so diffs do
 * not overlap.
 */
package uni.UNIC50103A

import io.dcloud.uts.JSON
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.await
import io.dcloud.uts.clearInterval
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.includes
import io.dcloud.uts.inc
import io.dcloud.uts.minus
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.setInterval
import io.dcloud.uts.setTimeout
import io.dcloud.uts.slice
import io.dcloud.uts.wrapUTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.gson.reflect.TypeToken
import io.dcloud.uniapp.vue.toRaw
import io.dcloud.uniapp.vue.toTypedArray

import uts.sdk.modules.DCloudUniNetwork.NetworkManager
import uts.sdk.modules.DCloudUniNetwork.RequestFail
import uts.sdk.modules.DCloudUniNetwork.RequestNetworkListener
import uts.sdk.modules.DCloudUniNetwork.RequestOptions
import uts.sdk.modules.DCloudUniNetwork.RequestSuccess
import uts.sdk.modules.DCloudUniNetwork.RequestTask
import uts.sdk.modules.kuxMarked.NodesToken

/**
 * Per-turn state is reset at the start of requestAi, but listeners registered with onMessage stay
 * until an abort empties the list.
 */
class RequestAiWorker {
    /**
     * Assigned in init once beforeUpdateMdElList holds its real body.
     */
    var parseMarkdown: ParseMarkdown? = null
    /**
     * Set by onTaskCreate for the streaming answer request only, and cleared when
     * requestAlServer's promise settles; an abort message cancels through it.
     */
    var requestTask: RequestTask? = null
    /**
     * Keeps the error that follows an abort from being shown; it is reset only on the network
     * path, not for preset answers.
     */
    var userAbort: Boolean = false
    /**
     * Holds the whole answer so far; events always carry the full text, never just the newest
     * piece.
     */
    var msgBody: String = ""
    var thinkContent: String = ""
    var markdownElList: UTSArray<markdownElItem> = UTSArray<markdownElItem>()
    var onMessageFnList = UTSArray<((Any?) -> Unit)>()


    /**
     * Appends without checking for duplicates, so a function registered twice runs twice for every
     * event.
     */
    fun onMessage(onMessageFn: (Any?) -> Unit){
        this.onMessageFnList.push(onMessageFn)
    }
    // 处理postMessage的数据
    fun postMessage(message: Any) {
        // The JSON round trip gives requestAi its own copy, so later changes the sender makes to
        // its messages do not reach the request.
        if (message is RequestAiOptions) {
            val req = JSON.parse<RequestAiOptions>(JSON.stringify(message))!!
            uniGetDispatcher("io") {
                requestAi(req.messages, req.llm)
            }
        } else if (message is UTSJSONObject && message.getString("type") == "abortRequest") {
            // userAbort is set first so that any error reported after the abort skips setErrorMsg.
            // The stop event is queued for every current listener before the list is emptied, so
            // later events reach nobody until onMessage is called again.
            this.userAbort = true
            this.requestTask?.abort();
            this.emitOnMessage(OnMessageOptions("setCurrentChatState", "stop"))
            this.onMessageFnList.length = 0
        } else if (message is UTSJSONObject && message.getString("type") == "setCanRender") {
            // While this is false, beforeUpdateMdElList keeps postponing its diff by a second. A
            // missing value counts as true.
            this.canRender = message.getBoolean("value", true)
        } else if (message is UTSJSONObject) {
            console.error("postMessage未知任务类型的消息", message)
        } else {
            console.error("postMessage未知类型的消息", message)
        }
    }
    // 主动触发通信管道
    fun emitOnMessage(message: OnMessageOptions) {
        // A single copy is taken before dispatch and shared by all listeners, so the caller may
        // keep changing its own object. Each listener call is posted separately to the main
        // dispatcher.
        val message = JSON.parse<OnMessageOptions>(JSON.stringify(message)) as OnMessageOptions
        for (fn in this.onMessageFnList) {
            uniGetDispatcher("main") {
                fn(message)
            }
        }
    }
    var canRender: Boolean = true;
    /**
     * Empty while a turn is running, otherwise "completed" or "stop".
     */
    var currentChatState: String = ""
    /**
     * Starts as an empty function; init replaces it because the real body needs to call itself
     * again for its retry.
     */
    var beforeUpdateMdElList: (UTSArray<NodesToken>) -> Unit = {};
    init {
        beforeUpdateMdElList = update@{tokens ->
            if (!numberEquals(this.delayTaskTimer, 0)) {
                clearTimeout(this.delayTaskTimer);
            }
            // While a diff holds the lock or rendering is paused, the same tokens are retried
            // after 1000 ms instead of being dropped.
            if (this.lockBeforeUpdateMdElList || !this.canRender) {
                this.delayTaskTimer = setTimeout({
                    this.beforeUpdateMdElList(tokens);
                }, 1000);
                return@update;
            }
            lockBeforeUpdateMdElList = true
            // The end marker is looked for only after completion, and only in the last token.
            // setRendered tells listeners that the final text has reached the diff. The token is
            // removed only when its raw text is exactly the marker.
            if (this.currentChatState == "completed") {
                val lastTokenEl = tokens[tokens.length - 1];
                if (
                    lastTokenEl.raw != null &&
                    lastTokenEl.raw!!.includes(uniAiXRenderEndMark)
                ) {
                    this.emitOnMessage(OnMessageOptions("setRendered", true))
                    if (lastTokenEl.raw == uniAiXRenderEndMark) {
                        // 此行是最终的渲染结束标记, 需要删除
                        tokens.pop();
                    }
                }
            }
            // Both lengths are taken before the diff. For example, 3 old tokens and 2 new ones
            // compare indexes 1 and 0, then emit a remove that starts at 2 with a count of 1.
            val currentLength = tokens.length;
            val originLength = this.oldMarkdownTokenList.length;
            var hasUpdate: Number = 0;
            // Tokens are compared by uniqueId, type, text and the counts of child and code tokens,
            // not by deep content. An unchanged token, or an index outside the list such as -1,
            // runs cb instead of recursing, so cb runs exactly once per diff.
            fun updateEl(index: Number, cb: () -> Unit) {
                if (index >= 0 && index < currentLength) {
                    if (
                        this.oldMarkdownTokenList[index].uniqueId ==
                        tokens[index].uniqueId &&
                        this.oldMarkdownTokenList[index].type ==
                        tokens[index].type &&
                        this.oldMarkdownTokenList[index].text ==
                        tokens[index].text &&
                        numberEquals(this.oldMarkdownTokenList[index].tokens?.length,
                        tokens[index].tokens?.length) &&
                        numberEquals(this.oldMarkdownTokenList[index].codeTokens?.length,
                        tokens[index].codeTokens?.length)
                    ) {
                        // 新旧tokens对比, 未发生改变
                        cb();
                    } else {
                        hasUpdate++;
                        // The new token is stored so that the next diff compares against what was
                        // just emitted.
                        this.oldMarkdownTokenList[index] = tokens[index];
                        this.emitOnMessage(OnMessageOptions("setMarkdownElList", null, "update", index, null, _uA(this.token2el(tokens[index]))));
                        // 与新旧列表对比对比上一个元素是否相同
                        updateEl(index - 1, cb);
                    }
                } else {
                    cb();
                }
            }
            // Walks backward from the last index both lists share and emits an update for each changed token.
            // It stops at the first unchanged one, so everything before it is assumed unchanged.
            // Example: 5 old tokens and 7 new ones, with index 4 changed and 3 equal, gives one
            // update for 4 and then an add of tokens 5 and 6.
            updateEl(Math.min(originLength, currentLength) - 1, fun() {
                // The add event carries no index because the new elements always go at the end of
                // the list.
                if (currentLength > originLength) {
                    // 列表尾部添加元素
                    val addElList = tokens.slice(originLength);
                    this.oldMarkdownTokenList.push(
                        // 取非响应式的原始数据
                        *addElList.toRaw().toTypedArray()
                    );
                    this.emitOnMessage(OnMessageOptions("setMarkdownElList", null, "add", null, null, addElList.map {token -> this.token2el(token);}));
                }
                // For example, 5 old tokens and 3 new ones: splice(3) drops indexes 3 and 4, and
                // the event carries start 3 and count 2.
                if (originLength > currentLength) {
                    // 列表尾部删除元素
                    this.oldMarkdownTokenList.splice(currentLength);
                    this.emitOnMessage(OnMessageOptions("setMarkdownElList", null, "remove", currentLength, originLength - currentLength));
                }
                // The lock is released only after the add or remove step, so it covers the whole
                // diff.
                this.lockBeforeUpdateMdElList = false;
            })
        };
        // Built after the lambda is assigned, so ParseMarkdown receives the real callback rather
        // than the empty initial one.
        parseMarkdown = ParseMarkdown(beforeUpdateMdElList);
    };
    /**
     * Flattens the token's tree into rows with MarkTreeToList. The !! operators throw if uniqueId
     * or type is null.
     */
    fun token2el(token: NodesToken): markdownElItem {
        val uniqueId = token.uniqueId!!
        val type = token.type!!
        val rows = MarkTreeToList.markTreeToList(token)
        return markdownElItem(uniqueId, type, rows);
    }

    /**
     * Reads only the first choice's delta. Non-empty content takes priority, so a chunk that
     * carries both only extends msgBody. Thinking text is trimmed in the event but stored
     * untrimmed. Markdown is reparsed whenever content is present, even when it is empty, and
     * never for chunks that carry only thinking.
     */
    fun onChunkFn(chunkObj: Chunk) {
        val newContent = chunkObj.choices?.get(0)?.delta?.content
        val newThinkContent = chunkObj.choices?.get(0)?.delta?.reasoning_content
        if (newContent != null && newContent.length > 0) {
            this.msgBody += newContent
            this.emitOnMessage(OnMessageOptions("setMsgBody", this.msgBody))
        } else if (newThinkContent != null) {
            this.thinkContent += newThinkContent
            this.emitOnMessage(OnMessageOptions("setThinkContent", this.thinkContent.trim()))
        }
        if (newContent != null) {
            this.parseMarkdown?.runTask(this.msgBody)
        }
    }
    var delayTaskTimer: Number = 0
    var lockBeforeUpdateMdElList: Boolean = false
    //记录上一次完整的markdownToken
    var oldMarkdownTokenList: UTSArray<NodesToken> = UTSArray<NodesToken>()
    /**
     * Because oldMarkdownTokenList starts empty, the first diff of a turn calls updateEl(-1),
     * which falls straight to cb and emits every token as a single add.
     */
    fun requestAi(messages: UTSArray<RequestAiCoMessage>, llm: Llm) {
        //记录显示的文字
        this.msgBody = ""
        this.thinkContent = ""
        this.markdownElList = UTSArray<markdownElItem>()
        //记录当前的聊天状态 完成:completed 中断：stop
        this.currentChatState = ""
        // MARK: 记录last一个延迟定时器id,消息渲染高速时防止渲染ai消息跟不上
        this.delayTaskTimer = 0

        // MARK: 是否锁定，某些操作只能执行一次
        this.lockBeforeUpdateMdElList = false
        // MARK: 记录上一次完整的markdownToken
        this.oldMarkdownTokenList = UTSArray<NodesToken>()
        // 存在预设文本时按定时器分段输出, 不发起请求
        if(presetAnswer.length > 0) {
            // Emits three characters every 50 ms. A 10-character answer is sliced as 0-3, 3-6, 6-9
            // and 9-10, and the fifth tick finishes. No title request or network call is made on
            // this path.
            var fakePosition: Number = 0
            var timeId: Number = 0
            timeId = setInterval({

                if (fakePosition >= presetAnswer.length) {
                    clearInterval(timeId)
                    // A newline goes before the end mark so that the mark starts a line of its
                    // own.
                    if (!this.msgBody.endsWith("\n")) this.msgBody += "\n"
                    this.msgBody += uniAiXRenderEndMark
                    // Completed before the last parse, as onDone does, so that parse's token update sees it.
                    this.currentChatState = "completed"
                    this.emitOnMessage(OnMessageOptions("setCurrentChatState", "completed"))
                    this.parseMarkdown?.runTask(this.msgBody)
                } else {
                    val to = Math.min(fakePosition + 3, presetAnswer.length)
                    val piece = presetAnswer.slice(fakePosition, to)
                    this.msgBody += piece
                    this.emitOnMessage(OnMessageOptions("setMsgBody", this.msgBody))
                    fakePosition = to
                    this.parseMarkdown?.runTask(this.msgBody)
                }
            }, 50);
            return
        }
        // The title request runs alongside the answer request, and its result arrives as a
        // separate setChatTitle event.
        this.updateChatTitle(messages, llm)
        this.userAbort = false
        // 发起AI请求
        this.requestAlServer(
            options = BailianOptions(llm = llm,
                messages = messages,
                stream = true,
                onChunk = { chunkObj: Chunk ->
                    this.onChunkFn(chunkObj)
                },
                onError = { errorObj: UTSJSONObject ->
                    console.error("requestAlServer error", errorObj)
                    val errCode = errorObj.getString("errCode", "")
                    var errMsg = errorObj.getString("errMsg", "未知错误")
                    console.log("errCode", errCode)
                    console.log("errMsg", errMsg)
                    if (errCode == "data_inspection_failed") {
                        // Replaces the provider's message for this error code with a readable one.
                        errMsg = "数据检查失败，疑似包含敏感信息"
                    }
                    if (!this.userAbort) {
                        this.emitOnMessage(OnMessageOptions("setErrorMsg", errMsg))
                    }
                    this.currentChatState = "stop"
                    this.emitOnMessage(OnMessageOptions("setCurrentChatState", "stop"))
                },
                onDone = {

                    if (this.currentChatState == "stop") {
                        // 当前对话已中止, 不再处理消息
                        console.log("requestAlServer onDone 当前对话已停止，忽略消息");
                        return@BailianOptions
                    }
                    this.currentChatState = "completed"
                    this.emitOnMessage(OnMessageOptions("setCurrentChatState", "completed"))
                    if (!this.msgBody.endsWith("\n")) {
                        this.msgBody += "\n"
                    }
                    this.msgBody += uniAiXRenderEndMark
                    this.parseMarkdown?.runTask(this.msgBody)
                },
                onTaskCreate = { requestTask: RequestTask -> // 接收创建的任务实例
                    this.requestTask = requestTask;
                })
        ).finally({
            // finally runs on both resolve and reject, so an abort message that arrives later
            // finds no task to cancel.
            this.requestTask = null
        });

    }
    fun updateChatTitle(messages: UTSArray<RequestAiCoMessage>, llm: Llm) {
        // slice(0) copies the array, so appending the summary prompt leaves the caller's messages
        // unchanged.
        val newMessages = messages.slice(0);
        newMessages.push(
            RequestAiCoMessage(
                "user",
                "请总结一下这段对话的内容，不包含本对话，用于更新会话的标题。" + "注意：可以直接使用的不要有多余的文字，只保留总结的内容。" + "字数控制在 10 个字以内。"
            )
        );
        // Errors from this request are only logged. A reply without content emits the fallback
        // text as the title.
        this.requestAlServer(
            options = BailianOptions(llm = llm,
                messages = newMessages,
                stream = false,
                onError = { errorObj: UTSJSONObject ->
                    console.error("updateChatTitle error", errorObj);
                },
                onSuccess = { chunkObj: Chunk ->
                    this.emitOnMessage(
                        OnMessageOptions("setChatTitle", chunkObj.choices?.get(0)?.message?.content ?: "更新失败")
                    );
                }
            )
        );
    }


    /**
     * Looks up the provider, awaits its token, sends one POST request and returns a promise. That
     * promise's executor stores its resolve and reject into resolveCallback and rejectCallback,
     * which success, fail and the chunk error handler then call. Until the executor runs, both are
     * empty functions.
     */
    fun requestAlServer(options: BailianOptions): UTSPromise<UTSJSONObject> {
        return  wrapUTSPromise {
            var resolveCallback: (UTSJSONObject) -> Unit = {}
            var rejectCallback: (UTSJSONObject) -> Unit = resolveCallback;
            val llm: Llm = options.llm
            // The cast throws if llmModelMap has no entry for the provider.
            val llmProviderInfo = llmModelMap.get(llm.provider) as Provider
            lateinit var token: String;
            try {
                // If getting the token fails, onError receives errCode -100, the promise rejects
                // with the same object, and no request is sent.
                token = (llmProviderInfo.getToken!!)().await()
            } catch (e: Throwable) {
                options.onError?.invoke(object : UTSJSONObject() {
                    var errCode: Number = -100
                    var errMsg: String = "获取临时token失败"
                })
                return@wrapUTSPromise UTSPromise<UTSJSONObject> { resolve, reject ->
                    reject(object : UTSJSONObject() {
                        var errCode: Number = -100
                        var errMsg: String = "获取临时token失败"
                    })
                }
            }
            val baseURL: String = llmProviderInfo.baseURL!!

            // stream defaults to true when the option is null.
            val requestData = object : UTSJSONObject() {
                var messages = options.messages
                var stream = options.stream ?: true
                var model = llm.model
                // The provider's OpenAI-compatible endpoint searches the web when this is true.
                var enable_search = llm.webSearch
            }
            val stream = options.stream ?: true;
            val requestHeader = object : UTSJSONObject() {
                var Authorization = "Bearer $token"
                var Content_Type = "application/json"
            }
            // Without streaming, data may be a string or an already parsed object. Either way it
            // becomes JSON text that is parsed into a Chunk, and an empty Chunk is used when
            // parsing yields null.
            val success = fun(res: RequestSuccess<Any>) {
                if (options.stream == false) {
                    val dataStr = if (UTSAndroid.`typeof`(res.data) == "string") {
                        res.data as String
                    } else {
                        JSON.stringify(res.data)
                    }
                    var chunk = JSON.parse<Chunk>(dataStr)
                    options.onSuccess?.invoke(chunk ?: Chunk());
                } else {
                    // With streaming, the final response only marks the end. An error field in it
                    // is sent to onError and rejects the promise; otherwise the promise resolves
                    // with an empty object.
                    if (res.data is UTSJSONObject) {
                        val data = res.data as UTSJSONObject;

                        val error = (data.getJSON("error"))
                        if (error != null) {
                            val errorObj = object : UTSJSONObject() {
                                var errCode: String = error.getString("code", "unknown");
                                var errMsg: String = error.getString("message", "未知错误");
                            };
                            options.onError?.invoke(errorObj);
                            rejectCallback(errorObj);
                            return
                        }
                    }
                    resolveCallback(UTSJSONObject())
                }
            }
            // Rejects before calling onError, whereas the error-field path above calls onError
            // first.
            val fail = fun(res: RequestFail) {
                console.error("request fail", res);
                val errorObj = object : UTSJSONObject() {
                    var errCode: Number = res.errCode;
                    var errMsg: String = res.errMsg;
                }
                rejectCallback(errorObj)
                options.onError?.invoke(errorObj);
            }

            // The body is requested as text, and chunked delivery is turned on only when
            // streaming.
            val requestOptions = RequestOptions(
                url = baseURL,
                data = requestData,
                header = requestHeader,
                method = "POST",
                dataType = "text",
                enableChunked = stream,
                success = success,
                fail = fail,
            )


            val task = NetworkManager.getInstance().request(requestOptions, RequestNetworkListener<Any>(requestOptions, object : TypeToken<Any>() {}.type, object : TypeToken<Any>() {}.rawType.name));
            // Runs right after the request is created, before the chunk handler is registered.
            options.onTaskCreate?.invoke(task);
            if (options.stream == true) {
                // Each received piece goes to parseChunkData. Its error object is given errCode
                // and errMsg copied from code and message, so onError handlers read the same keys
                // as in the other error paths.
                task.onChunkReceived { res ->
                    parseChunkData(
                        data = res.data,
                        onChunk = { chunkObj ->
                            options.onChunk?.invoke(chunkObj);
                        },
                        onError = { errorObj ->
                            errorObj.set("errCode", errorObj["code"] ?: "");
                            errorObj.set("errMsg", errorObj["message"] ?: "未知错误");
                            options.onError?.invoke(errorObj);
                            rejectCallback(errorObj);
                        },
                        onDone = {
                            options.onDone?.invoke(UTSJSONObject());
                        }
                    );
                }
            }
            // The promise is created after the request has started, and its executor replaces both
            // stored callbacks.
            return@wrapUTSPromise UTSPromise<UTSJSONObject> { res ,rej ->
                resolveCallback = res;
                rejectCallback = rej;
            };
        } as UTSPromise<UTSJSONObject>;
    }

    fun entry() {

    }
}
