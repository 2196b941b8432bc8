package model

/**
 * Width class of the window: COMPACT below 600 dp, MEDIUM below 840 dp, EXPANDED otherwise.
 */
enum class WindowSizeClass {
    COMPACT,
    MEDIUM,
    EXPANDED
}
