/*
 * A page that reads getUniAi().currentUser on each render and shows a title, an avatar image and a
 * name line. The avatar falls back to a bundled default image when the user has no avatar file or
 * the file has no url. The name line tells three cases apart: with no _id it shows the
 * not-signed-in text, with an _id but no nickname it shows a placeholder, and otherwise it shows
 * the nickname.
 */
package uni.UNIC50103A

import io.dcloud.uniapp.framework.Page
import io.dcloud.uniapp.vue.ComponentInternalInstance
import io.dcloud.uniapp.vue.CreateVueComponent
import io.dcloud.uniapp.vue._cE
import io.dcloud.uniapp.vue._nCS
import io.dcloud.uniapp.vue._nP
import io.dcloud.uniapp.vue._pS
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts._uM

/** The user centre: the current user's avatar and name (signing in is not rebuilt). */
open class GenUniModulesUniAiXPagesUserCenterUserCenter : Page {
    constructor(__ins: ComponentInternalInstance) : super(__ins) {}
    companion object {
        var setup: (GenUniModulesUniAiXPagesUserCenterUserCenter) -> Any? = fun(__props: GenUniModulesUniAiXPagesUserCenterUserCenter): Any? {
            return fun(): Any? {
                // The user is read inside the render function rather than in setup, so the page
                // shows the current user whenever it re-renders.
                val user = getUniAi().currentUser
                return _cE("view", _uM("class" to "user-center"), _uA(
                    _cE("text", _uM("class" to "title"), "用户中心"),
                    _cE("image", _uM("class" to "avatar", "src" to (user.avatar_file?.url ?: "/uni_modules/uni-ai-x/static/default-avatar.png"))),
                    _cE("text", _uM("class" to "name"), if (user._id != null) (user.nickname ?: "未设置") else "未登录")
                ))
            }
        }
        val styles: Map<String, Map<String, Map<String, Any?>>> by lazy {
            _nCS(_uA(styles0))
        }
        val styles0: Map<String, Map<String, Map<String, Any?>>>
            get() {
                // The avatar is drawn at 60 by 60.
                return _uM("user-center" to _pS(_uM("paddingTop" to 20, "paddingLeft" to 16)), "title" to _pS(_uM("fontSize" to 18)), "avatar" to _pS(_uM("width" to 60, "height" to 60, "marginTop" to 16)), "name" to _pS(_uM("marginTop" to 10)))
            }
        var inheritAttrs = true
        var inject: Map<String, Map<String, Any?>> = _uM()
        var emits: Map<String, Any?> = _uM()
        var props = _nP(_uM())
        var propsNeedCastKeys: UTSArray<String> = _uA()
        var components: Map<String, CreateVueComponent> = _uM()
    }
}
