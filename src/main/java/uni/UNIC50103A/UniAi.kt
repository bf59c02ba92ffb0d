/*
 * The chat store that the components share, reached as `uniAi` and as `getUniAi()`: the chat list
 * with the active chat, the chosen provider and model, the settings and the current user. Sending a
 * message adds the user's message and an empty AI message to the current chat and asks a new
 * RequestAiWorker; the worker's events fill that AI message and the chat it was sent from.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.vue.Ref
import io.dcloud.uniapp.vue.computed
import io.dcloud.uniapp.vue.reactive
import io.dcloud.uniapp.vue.ref
import io.dcloud.uniapp.vue.track
import io.dcloud.uniapp.vue.trigger
import io.dcloud.uts.Date
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject
import io.dcloud.uts._uO
import kotlin.reflect.KProperty

/** The user the menu shows; no sign-in is rebuilt, so nobody is signed in. */
open class Userinfo(
    open var _id: String? = null,
    open var nickname: String? = null,
    open var avatar_file: AvatarFile? = null
) : UTSObject()

/** Where the menu's user button goes, as the module's config names it; "" means none is configured. */
fun getUserCenterPage(): String = aiConfig.get("userCenterPage")?.asString ?: ""

/** The AI's avatar. */
const val AI_AVATAR = "/uni_modules/uni-ai-x/static/ai-avatar.png"

const val USER_UID = "user"
const val AI_UID = "ai"

private operator fun <T> Ref<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value
private operator fun <T> Ref<T>.setValue(thisRef: Any?, property: KProperty<*>, v: T) { value = v }

/** The settings that the setting panel changes. */
class UniAiSetting {
    var theme: String by ref("light")
}

/** The chosen model; its reads are tracked and its writes re-render the readers. */
class UniAiLlm(provider: String, model: String) : Llm(provider, model) {
    override var model: String
        get() { track(this, "model"); return super.model }
        set(v) { if (v != super.model) { super.model = v; trigger(this, "model") } }
    override var webSearch: Boolean
        get() { track(this, "webSearch"); return super.webSearch }
        set(v) { if (v != super.webSearch) { super.webSearch = v; trigger(this, "webSearch") } }
}

class UniAi {
    val setting = UniAiSetting()
    val currentUser = Userinfo()
    /** The first model of the first provider in config.json. */
    val llm: Llm by lazy {
        var first: UniAiLlm? = null
        llmModelMap.forEach(fun(p: Provider, name: String) { if (first == null) first = UniAiLlm(name, p.models[0].name) })
        first!!
    }
    private val chatRef = ref(Chat(UTSArray(), ""))
    val chat: Chat get() = chatRef.value
    private var worker: RequestAiWorker? = null
    private var idCount = 0

    init { addChat() }

    val currentChat: ChatItem?
        get() = chat.datas.find { it.id == chat.activeId }?.let { reactive(it) }

    val lastAiMsg: MsgItem?
        get() = currentChat?.msgList?.lastOrNull { it.from_uid == AI_UID }?.let { reactive(it) }

    private fun newId(): String = Date.now().toString() + "_" + (idCount++)

    /** A new empty chat, made the active one. */
    fun addChat(): ChatItem {
        val item = ChatItem(newId(), "新对话", "none", "", UTSArray(), Date.now())
        chat.datas.push(item)
        chat.activeId = item.id
        return item
    }

    /** Removes the chat; when it was the active one, the newest left (or a new one) becomes active. */
    fun deleteChat(id: String) {
        val datas = chat.datas
        datas.find { it.id == id }?.let { datas.remove(it) }
        if (chat.activeId == id) {
            val next = datas.maxByOrNull { it.update_time.toDouble() }
            if (next == null) addChat() else chat.activeId = next.id
        }
    }

    /** Re-sets the chat in the list, so that list readers (the menu) see its new title or time. */
    private fun touch(item: ChatItem) {
        val datas = chat.datas
        val raw = io.dcloud.uniapp.vue.toRaw(item)
        val i = datas.indexOf(raw)
        if (i >= 0) datas[i] = raw
    }

    fun sendMsg(text: String) {
        val chatItem = currentChat ?: reactive(addChat())
        val history = UTSArray<RequestAiCoMessage>()
        chatItem.msgList.forEach { m ->
            if (m.error_msg == null && m.body.isNotEmpty()) history.push(RequestAiCoMessage(if (m.from_uid == USER_UID) "user" else "assistant", m.body))
        }
        history.push(RequestAiCoMessage("user", text))
        chatItem.msgList.push(MsgItem(_id = newId(), body = text, from_uid = USER_UID))
        val aiMsg = MsgItem(_id = newId(), body = "", from_uid = AI_UID)
        chatItem.msgList.push(aiMsg)
        chatItem.state = "processing"
        chatItem.update_time = Date.now()
        touch(chatItem)
        val msg = reactive(aiMsg)
        val w = RequestAiWorker()
        worker = w
        w.onMessage { m -> apply(m as OnMessageOptions, chatItem, msg) }
        w.postMessage(RequestAiOptions(history, Llm(llm.provider, llm.model, llm.webSearch)))
    }

    /** Applies one event of the worker to the chat and AI message the request was sent from. */
    private fun apply(m: OnMessageOptions, chatItem: ChatItem, msg: MsgItem) {
        when (m.type) {
            "setMsgBody" -> msg.body = m.data as String
            "setThinkContent" -> msg.thinkContent = m.data as String
            "setErrorMsg" -> msg.error_msg = m.data as String
            "setRendered" -> msg.rendered = m.data == true
            "setMarkdownElList" -> {
                val list = msg.markdownElList
                when (m.action) {
                    "add" -> list.push(*m.list!!.toTypedArray())
                    "update" -> list[m.index!!.toInt()] = m.list!![0]
                    "remove" -> list.splice(m.index!!, m.count!!)
                }
            }
            "setCurrentChatState" -> {
                chatItem.state = m.data as String
                // After a stop nothing more is rendered: the message counts as finished.
                if (chatItem.state == "stop") msg.rendered = true
            }
            "setChatTitle" -> {
                chatItem.title = m.data as String
                touch(chatItem)
            }
        }
    }

    fun abortRequest() {
        val w = worker
        if (w == null) lastAiMsg?.rendered = true else w.postMessage(_uO("type" to "abortRequest"))
        worker = null
    }
}

@get:JvmName("uniAiStore")
val uniAi: UniAi by lazy { UniAi() }

fun getUniAi(): UniAi = uniAi

/** The theme of the views: "light" or "dark", as the settings say. */
val uiTheme = computed { uniAi.setting.theme }
