/*
 * Declares a smaller renderer covering inline token kinds only, each returning a string; br is the
 * one method that takes no token.
 */
package uts.sdk.modules.kuxMarked

interface I_TextRenderer {
  fun strong(token: NodesToken): String
  fun em(token: NodesToken): String
  fun codespan(token: NodesToken): String
  fun del(token: NodesToken): String
  fun html(token: NodesToken): String
  fun text(token: NodesToken): String
  fun link(token: NodesToken): String
  fun image(token: NodesToken): String
  fun br(): String
}
