package extensions

import core.SdkVersions

/**
 * Holds the extension version reported by [SdkVersions].
 */
public abstract class WindowSdkExtensions internal constructor() {

    /**
     * Version reported by [SdkVersions] when this instance was created.
     */
    public open val version: Int = SdkVersions.currentVersion()

    public companion object {
        /**
         * Hook that every instance made by [create] is passed through.
         */
        public var extensions: ExtensionsHook = PassThroughExtensions

        /**
         * Creates a [WindowSdkExtensions] and passes it through [extensions].
         */
        public fun create(): WindowSdkExtensions {
            // Each call builds a new instance whose version is read at construction; whatever hook
            // extensions holds at that moment decides what is returned.
            return extensions.apply(
                object : WindowSdkExtensions() {
                }
            )
        }
    }
}
