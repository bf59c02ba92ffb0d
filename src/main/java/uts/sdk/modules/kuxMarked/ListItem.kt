package uts.sdk.modules.kuxMarked

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * A list item token. checked stays null unless task is true, and loose defaults to false. tokens
 * holds the inline tokens of the item's text.
 */
open class ListItem (

  /**
   * token 类型
   */
  @JsonNotNull
  open var type: String,

  /**
   * 原始子字符串
   */
  @JsonNotNull
  open var raw: String,

  /**
   * 是否为任务列表项
   */
  @JsonNotNull
  open var task: Boolean = false,

  /**
   * - 任务列表项是否选中
   * - 若 `task` 为 `false` 则此属性值为 `null`
   * defaultValue: null
   */
  open var checked: Boolean? = null,

  /**
   * 此项目前后是否有空行
   * defaultValue: false
   */
  @JsonNotNull
  open var loose: Boolean = false,

  /**
   * - 该 token 内除块定界符以外的文本
   */
  @JsonNotNull
  open var text: String,

  /**
   * 包含在嵌套语法中的内联 token，例如强调和链接。
   */
  @JsonNotNull
  open var tokens: UTSArray<Any>,

) : UTSObject()
