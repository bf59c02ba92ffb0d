// Stand-in for the framework's native loadFontFace arguments and failure.
package io.dcloud.uniapp.appframe

class NativeLoadFontFaceOptions(
    val family: String?,
    val source: String?,
    val success: ((Any?) -> Unit)? = null,
    val fail: ((NativeLoadFontFaceFail) -> Unit)? = null,
    /** Called last, with the failure or null. */
    val complete: ((Any?) -> Unit)? = null,
)

class NativeLoadFontFaceFail(val errCode: Int, val errMsg: String)
