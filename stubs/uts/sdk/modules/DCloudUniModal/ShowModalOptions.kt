// Stand-in for the framework's modal module's options and result (io.dcloud.uniapp.extapi.showModal).
package uts.sdk.modules.DCloudUniModal

/**
 * Has no confirmColor, cancelColor or editable fields, unlike the framework's options.
 */
class ShowModalOptions(
    val title: String? = null, val content: String? = null, val showCancel: Boolean? = true,
    val cancelText: String? = null, val confirmText: String? = null,
    val success: ((UniShowModalResult) -> Unit)? = null, val fail: ((Any?) -> Unit)? = null, val complete: ((Any?) -> Unit)? = null,
)

class UniShowModalResult(val confirm: Boolean, val cancel: Boolean, val content: String? = null)
