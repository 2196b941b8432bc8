/*
 * Ads-removal purchase status, each state paired with a fixed integer code.
 */
package billing

enum class RemovedAdsState(val value: Int) {
    NOT_CHECK(0),
    CHECKED_PURCHASED(1),
    CHECKED_NOT_PURCHASED(2),
    CHECKED_CAN_RESTORED(3)
}
