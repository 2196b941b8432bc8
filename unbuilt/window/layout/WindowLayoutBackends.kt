/*
 * Picks a layout backend from the extension version reported by SdkVersions. The caller passes the
 * component and the adapter, and create returns the backend that matches the version.
 */
package window.layout

import androidx.window.extensions.layout.WindowLayoutComponent
import backend.WindowLayoutBackend
import extension.SdkVersions
import extension.WindowAdapter

internal abstract class WindowLayoutBackends : WindowLayoutBackend {

    companion object {
        // Chooses the backend by the available extension version
        fun create(
            component: WindowLayoutComponent,
            windowAdapter: WindowAdapter
        ): WindowLayoutBackend {
            val version = SdkVersions.extensionVersion()
            // For example, version 3 gives the extension backend, version 1 the sidecar backend,
            // and version 0 the empty backend.
            return when {
                version >= 2 -> ExtensionWindowLayoutBackend(component)
                version == 1 -> SidecarWindowLayoutBackend(component, windowAdapter)
                else -> EmptyWindowLayoutBackend()
            }
        }
    }
}
