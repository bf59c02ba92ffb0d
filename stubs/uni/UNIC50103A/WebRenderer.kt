// Stand-in for the app's math and diagram renderer (KaTeX and mermaid in a web view), which cannot
// be had here. It answers once per call, from its input: katexRender gives the formula as escaped
// HTML and no image; renderMermaid gives no image ("").
package uni.UNIC50103A

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

object WebRenderer {
    fun callMethod(params: UTSJSONObject, callback: (UTSJSONObject) -> Unit) {
        when (params.getString("action")) {
            "katexRender" -> {
                val text = params.getString("pureMathText", "")
                val html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                callback(_uO("resultHtml" to "<span class=\"katex\">$html</span>"))
            }
            else -> callback(_uO("imageDataURL" to ""))
        }
    }
}
