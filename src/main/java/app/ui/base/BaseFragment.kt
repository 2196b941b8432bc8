package app.ui.base

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Base fragment that provides a configuration-change hook so that subclasses
 * can respond to orientation and size changes without overriding [onConfigurationChanged]
 * manually.
 */
abstract class BaseFragment : Fragment() {

    /**
     * These stay zero until onCreate stores the real values.
     */
    private var lastOrientation = 0
    private var lastWidth = 0
    private var lastHeight = 0

    /**
     * Called when the configuration changes (e.g. rotation, window resize) and the
     * orientation or display size differs from the last one seen.
     */
    open fun onConfigChanged() {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // onConfigChanged fires only when height, width or orientation differ from the stored
        // values. Other configuration changes never reach subclasses.
        if (resources.displayMetrics.heightPixels != lastHeight ||
            resources.displayMetrics.widthPixels != lastWidth ||
            lastOrientation != newConfig.orientation
        ) {
            lastOrientation = newConfig.orientation
            lastHeight = resources.displayMetrics.heightPixels
            lastWidth = resources.displayMetrics.widthPixels

            onConfigChanged()
        }
    } //onConfigurationChanged

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Baseline taken at creation, so the first real rotation or resize triggers
        // onConfigChanged.
        lastOrientation = resources.configuration.orientation
        lastHeight = resources.displayMetrics.heightPixels
        lastWidth = resources.displayMetrics.widthPixels
    }
}
