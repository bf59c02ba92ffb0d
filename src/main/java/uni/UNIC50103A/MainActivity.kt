package uni.UNIC50103A

import android.app.Activity
import android.os.Bundle
import io.dcloud.uniapp.sdk.UniAppXSDK
import io.dcloud.uniapp.sdk.UniAppXSDKStartOptions

/** The launcher: it opens the app, handing on a launch url as the app scheme, and steps aside. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UniAppXSDK.start(UniAppXSDKStartOptions(appScheme = intent?.dataString, animationType = "pop-in"), this)
        finish()
    }
}
