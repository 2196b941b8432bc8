package extensions

/**
 * Passes through a given parameter as is.
 */
internal object PassThroughExtensions : ExtensionsHook {
    /**
     * Returns the same instance, so create() yields the object unchanged.
     */
    override fun apply(windowSdkExtensions: WindowSdkExtensions): WindowSdkExtensions {
        return windowSdkExtensions
    }
}
