package app.ui.window

import android.view.DisplayCutout

/**
 * Shorter names for the DisplayCutout safe insets; each getter returns the platform value
 * unchanged, in pixels.
 */
object DisplayCutoutInsets {
    /**
     * Returns the bottom safe inset of this display cutout.
     */
    val DisplayCutout.bottomInset: Int
        get() = safeInsetBottom

    /**
     * Returns the left safe inset of this display cutout.
     */
    val DisplayCutout.leftInset: Int
        get() = safeInsetLeft

    /**
     * Returns the right safe inset of this display cutout.
     */
    val DisplayCutout.rightInset: Int
        get() = safeInsetRight

    /**
     * Returns the top safe inset of this display cutout.
     */
    val DisplayCutout.topInset: Int
        get() = safeInsetTop
}
