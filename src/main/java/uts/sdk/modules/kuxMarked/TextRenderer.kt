package uts.sdk.modules.kuxMarked

/**
 * Plain-text renderer: each inline element yields its text unchanged, and br yields an empty
 * string rather than a line break.
 */
open class TextRenderer : I_TextRenderer {

    override fun strong(option: NodesToken): String {
        // Throws NullPointerException when the token's text is null. Every method below does the
        // same.
        return option.text!!
    }


    override fun em(option: NodesToken): String {
        return option.text!!
    }


    override fun codespan(option: NodesToken): String {
        return option.text!!
    }


    override fun del(option: NodesToken): String {
        return option.text!!
    }


    override fun html(option: NodesToken): String {
        return option.text!!
    }


    override fun text(option: NodesToken): String {
        return option.text!!
    }


    override fun link(option: NodesToken): String {
        return option.text!!
    }


    override fun image(option: NodesToken): String {
        return option.text!!
    }


    override fun br(): String {
        return ""
    }
}
