package uts.sdk.modules.kuxMarked

/** Fresh default options: gfm on, everything else off. */
fun _getDefaults(): MarkedOptions =
    MarkedOptions(async = false, breaks = false, gfm = true, pedantic = false, silent = false)

private val entity = Regex("^&(?:#\\d+|#[xX][0-9A-Fa-f]+|[A-Za-z][A-Za-z0-9]*);")

/**
 * HTML-escapes `& < > " '`. With `encode` false an `&` that already starts an entity is kept.
 */
fun escape(html: String, encode: Boolean): String {
    val sb = StringBuilder()
    for (i in html.indices) {
        when (val c = html[i]) {
            '&' -> sb.append(if (!encode && entity.containsMatchIn(html.substring(i, minOf(html.length, i + 40)))) "&" else "&amp;")
            '<' -> sb.append("&lt;")
            '>' -> sb.append("&gt;")
            '"' -> sb.append("&quot;")
            '\'' -> sb.append("&#39;")
            else -> sb.append(c)
        }
    }
    return sb.toString()
}

/** A new markdown instance with default options. */
fun useMarked(): I_Marked = Marked()
