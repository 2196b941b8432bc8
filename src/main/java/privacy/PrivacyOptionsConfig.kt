package privacy

/**
 * How PrivacyOptions.show runs: key names the preference that keeps when the privacy options form
 * was last closed. hasCloseButton says whether the form may be closed without a choice; the UMP
 * form draws its own buttons, so the stand-in SDK has no use for it.
 */
class PrivacyOptionsConfig(val key: String) {
    var hasCloseButton: Boolean = true
}
