/*
 * Optional settings read by UniAppXSDK.start; every field defaults to null.
 */
package io.dcloud.uniapp.sdk

class UniAppXSDKStartOptions(
    var appScheme: String? = null,
    var animationType: String? = null,
    var enterCustomAnimation: Number? = null,
    var exitCustomAnimation: Number? = null
)
