// Stand-in for the uni-app runtime (the host that loads this plug-in): a component's data as the
// host hands it on. It is no rebuild of the runtime; see README.md.
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>
