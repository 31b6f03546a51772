// Stand-in for the uni-app runtime (the host that loads this plug-in): the page instance that a
// component is created on. It is no rebuild of the runtime; see README.md.
package io.dcloud.feature.uniapp

import android.content.Context

open class UniSDKInstance(val context: Context)
