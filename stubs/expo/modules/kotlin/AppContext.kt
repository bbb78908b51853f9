// Stands in for the Expo modules host's AppContext: what the host hands each module. The host
// clears reactContext when the React context is destroyed.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

class AppContext(
    var reactContext: Context?,
    var currentActivity: Activity? = null,
)
