// Stand-in for the uni-app runtime (the host that loads this plug-in): the container a component
// is mounted in. It is no rebuild of the runtime; see README.md.
package io.dcloud.feature.uniapp.ui.component

open class AbsVContainer<T>
