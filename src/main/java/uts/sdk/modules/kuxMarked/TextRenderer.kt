/*
 * Renders inline tokens as plain text: every element method from strong to image returns the
 * token's own text and drops its formatting, and br yields an empty string.
 */
package uts.sdk.modules.kuxMarked

open class TextRenderer : I_TextRenderer {

    /**
     * The !! throws a NullPointerException when a token has no text, so callers must always pass
     * tokens with text set.
     */
    override fun strong(token: NodesToken): String {
        return token.text!!
    }


    override fun em(token: NodesToken): String {
        return token.text!!
    }


    override fun codespan(token: NodesToken): String {
        return token.text!!
    }


    override fun del(token: NodesToken): String {
        return token.text!!
    }


    override fun html(token: NodesToken): String {
        return token.text!!
    }


    override fun text(token: NodesToken): String {
        return token.text!!
    }


    override fun link(token: NodesToken): String {
        return token.text!!
    }


    override fun image(token: NodesToken): String {
        return token.text!!
    }


    override fun br(): String {
        return ""
    }
}
