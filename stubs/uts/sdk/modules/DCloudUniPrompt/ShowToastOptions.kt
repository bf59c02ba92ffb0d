// Stand-in for the framework's prompt module's toast options (io.dcloud.uniapp.extapi.showToast).
package uts.sdk.modules.DCloudUniPrompt

class ShowToastOptions(
    val title: String, val icon: String? = null, val image: String? = null, val mask: Boolean? = null,
    val duration: Number? = null, val position: String? = null,
    val success: ((Any?) -> Unit)? = null, val fail: ((Any?) -> Unit)? = null, val complete: ((Any?) -> Unit)? = null,
)
