package uni.UNIC50103A

import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import uts.sdk.modules.kuxMarked.NodesToken

/** Turns a block token into the rows that the message view draws. */
object MarkTreeToList {
    /**
     * Table, code, math and hr rows hold the block token itself. Other blocks give rows of leaf
     * tokens (text, href, class_): a heading or paragraph one row, a list one row per item (its
     * number or bullet first, nested lists indented), a blockquote the rows of its blocks.
     */
    fun markTreeToList(token: NodesToken): UTSArray<UTSArray<NodesToken>> {
        val rows = UTSArray<UTSArray<NodesToken>>()
        when (token.type) {
            "table", "code", "math", "hr" -> rows.push(_uA(token))
            "list" -> listRows(token, 0, rows)
            "blockquote" -> token.tokens?.forEach { rows.push(*markTreeToList(it).toTypedArray()) }
            "space" -> rows.push(_uA(leaf("", "space")))
            "heading" -> rows.push(leaves(token.tokens, "depth-${token.depth}", null))
            else -> rows.push(if (token.tokens.isNullOrEmpty()) _uA(leaf(token.text ?: token.raw ?: "", "")) else leaves(token.tokens, "", null))
        }
        return rows
    }

    private fun listRows(list: NodesToken, depth: Int, rows: UTSArray<UTSArray<NodesToken>>) {
        val start = (list.start as? Number)?.toInt() ?: 1
        list.items?.forEachIndexed { i, item ->
            val mark = if (list.ordered == true) "${start + i}." else "•"
            val row = _uA(leaf("\u3000".repeat(depth) + mark + " ", "list-item-index" + if (list.ordered == true) "" else " unordered").apply {
                deepIndex = depth
                orderedIndex = i
            })
            if (item.task == true) row.push(leaf(if (item.checked == true) "[x] " else "[ ] ", "list-item-index"))
            rows.push(row)
            var current = row
            item.tokens?.forEach { child ->
                if (child.type == "list") {
                    listRows(child, depth + 1, rows)
                    current = UTSArray<NodesToken>().also { rows.push(it) }
                } else {
                    current.push(*leaves(if (child.tokens.isNullOrEmpty()) _uA(child) else child.tokens, "", null).toTypedArray())
                }
            }
        }
        rows.filter { it.size == 0 }.forEach { rows.remove(it) }
    }

    /** Leaf tokens of inline tokens; strong, em, del, link and codespan add their class, a link its href. */
    private fun leaves(tokens: UTSArray<NodesToken>?, cls: String, href: String?): UTSArray<NodesToken> {
        val out = UTSArray<NodesToken>()
        tokens?.forEach { t ->
            when (t.type) {
                "strong", "em", "del" -> out.push(*leaves(t.tokens, "$cls ${t.type}", href).toTypedArray())
                "link" -> out.push(*leaves(t.tokens, "$cls link", t.href).toTypedArray())
                "codespan" -> out.push(leaf(t.text ?: "", "$cls codespan", href))
                "br" -> out.push(leaf("\n", cls, href))
                "image" -> out.push(leaf(t.text ?: "", "$cls image", t.href))
                else -> if (t.tokens.isNullOrEmpty()) out.push(leaf(t.text ?: t.raw ?: "", cls, href)) else out.push(*leaves(t.tokens, cls, href).toTypedArray())
            }
        }
        return out
    }

    private fun leaf(text: String, cls: String, href: String? = null) =
        NodesToken(type = "text", text = text, href = href, class_ = cls.trim())
}
