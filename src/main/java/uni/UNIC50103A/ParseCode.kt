/*
 * Highlights code one line at a time with regexes and no parser. parseCode maps the language name
 * through aliases to a keyword set, then fetches a cached per-language regex from tokenRule. It
 * walks the regex matches left to right and gives each one a class by the first named group that
 * matched, and push merges neighbouring pieces that share a class. The result comes in a
 * UTSPromise that resolves at once and is never rejected. An unknown language resolves with an
 * empty token list and a message.
 */
package uni.UNIC50103A

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import uts.sdk.modules.kuxMarked.IToken

/**
 * These words are shared by the C-like languages and spliced into several sets below.
 */
private val cLike = "if else for while do return break continue switch case default try catch finally throw new this null true false class"
/**
 * Each string is split on spaces into a set. The empty "html" string gives an empty set, which
 * still counts as a known language, unlike a missing key.
 */
private val keywords: kotlin.collections.Map<String, Set<String>> = mapOf(
    "kotlin" to "$cLike fun val var when is in as object interface package import override open private public internal data companion suspend",
    "java" to "$cLike public private protected static final void int long double float boolean char byte short package import extends implements interface abstract",
    "javascript" to "$cLike function var let const of in typeof instanceof async await import export from undefined yield",
    "typescript" to "$cLike function var let const of in typeof instanceof async await import export from undefined interface type enum implements public private readonly",
    "python" to "if elif else for while return break continue def class import from as with try except finally raise pass lambda None True False and or not in is yield global async await",
    "c" to "$cLike int long char float double void struct union enum unsigned signed static const sizeof typedef extern include define",
    "cpp" to "$cLike int long char float double void struct enum unsigned static const auto namespace using template typename public private virtual include nullptr",
    "go" to "if else for range return break continue switch case default func var const type struct interface map chan go defer package import nil true false",
    "rust" to "if else for while loop match return break continue fn let mut const struct enum impl trait pub use mod self Self true false as ref where",
    "swift" to "$cLike func let var struct enum protocol extension import guard in nil self",
    "bash" to "if then else elif fi for while do done case esac function in return export local echo",
    "sql" to "select from where insert into values update set delete create table drop and or not null join left right inner on group by order having limit as",
    "json" to "true false null",
    "css" to "important",
    "html" to "",
).mapValues { it.value.split(" ").filter(String::isNotEmpty).toSet() }

/**
 * The empty name marks plain text: parseCode then skips the regex and returns the whole code as
 * one piece with no class.
 */
private val aliases = mapOf(
    "kt" to "kotlin", "js" to "javascript", "jsx" to "javascript", "ts" to "typescript", "tsx" to "typescript",
    "py" to "python", "c++" to "cpp", "golang" to "go", "rs" to "rust", "sh" to "bash", "shell" to "bash",
    "zsh" to "bash", "xml" to "html", "vue" to "html", "uts" to "typescript", "scss" to "css", "text" to "", "plaintext" to "", "txt" to "",
)

/**
 * The default comment rule is a line comment, or a block comment that ends on this line or runs to
 * its end, since only one line is seen.
 */
private const val slashComment = "//.*|/\\*.*?(\\*/|$)"
/**
 * "(?!)" never matches, so JSON gets no comments. Languages missing from this map use
 * slashComment.
 */
private val commentRules = mapOf("python" to "#.*", "bash" to "#.*", "sql" to "--.*", "html" to "<!--.*?(-->|$)", "css" to "/\\*.*?(\\*/|$)", "json" to "(?!)")
/**
 * Regexes are cached by resolved name, so each one is compiled only once for most calls. On a
 * concurrent map, getOrPut may run the builder twice under contention but keeps a single stored
 * value.
 */
private val tokenRules = java.util.concurrent.ConcurrentHashMap<String, Regex>()

/** The line rule of a language: comment, string, number, word, space, one other character. */
private fun tokenRule(name: String) = tokenRules.getOrPut(name) {
    // The order of the alternatives sets priority at each position: a comment beats a string, and
    // a word beats a number, so "x1" is one word. The closing quote is optional, so an unclosed
    // string runs to the line end. punct takes any single leftover character, so every character
    // of a line falls into some match.
    Regex(
        "(?<comment>${commentRules[name] ?: slashComment})|(?<string>\"(\\\\.|[^\"\\\\])*\"?|'(\\\\.|[^'\\\\])*'?|`[^`]*`?)" +
            "|(?<number>\\b\\d[\\d_]*(\\.\\d+)?([eE][+-]?\\d+)?[a-zA-Z]*\\b|\\b0x[0-9a-fA-F]+\\b)|(?<word>[A-Za-z_$][\\w$]*)|(?<space>\\s+)|(?<punct>.)"
    )
}

/**
 * Highlights one line of code: the pieces of [code] with a class name each (`hljs-keyword`,
 * `hljs-string`, `hljs-number`, `hljs-comment`, `hljs-title` for a called name, `hljs-punctuation`,
 * or "" for plain text). A language it does not know gives `error`.
 */
fun parseCode(code: String, lang: String): UTSPromise<ParseCodeRes> {
    return UTSPromise { resolve, _ ->
        val name = lang.trim().lowercase().let { aliases[it] ?: it }
        // The empty name maps to the empty set, which keeps it off the unknown-language path.
        val words = if (name == "") emptySet() else keywords[name]
        if (words == null) {
            resolve(ParseCodeRes(UTSArray(), "unknown language: $lang"))
            return@UTSPromise
        }
        val tokens = UTSArray<IToken>()
        if (name == "") {
            push(tokens, code, "")
        } else for (m in tokenRule(name).findAll(code)) {
            val g = m.groups
            push(tokens, m.value, when {
                g["comment"] != null -> "hljs-comment"
                g["string"] != null -> "hljs-string"
                g["number"] != null -> "hljs-number"
                // The keyword test comes first, so "if(" stays a keyword and is not treated as a
                // title.
                g["word"] != null && m.value in words -> "hljs-keyword"
                // The test looks only at the character right after the word, so "foo (" with a
                // space leaves foo plain.
                g["word"] != null && code.startsWith("(", m.range.last + 1) -> "hljs-title"
                g["punct"] != null -> "hljs-punctuation"
                else -> ""
            })
        }
        // resolve runs inside the executor, so the promise is already settled when parseCode
        // returns.
        resolve(ParseCodeRes(tokens))
    }
}

/** Adds a piece, joining it to the last one when both carry the same class. */
private fun push(tokens: UTSArray<IToken>, text: String, cls: String) {
    // Empty pieces are dropped, so an empty code gives an empty list.
    if (text.isEmpty()) return
    val last = if (tokens.size > 0) tokens[tokens.size - 1] else null
    // Merging appends to the last IToken in place. For example, in kotlin "val x" gives "val" as a
    // keyword, then " " and "x" join into one plain " x".
    if (last != null && last.className == cls) last.text += text else tokens.push(IToken(null, text, cls))
}
