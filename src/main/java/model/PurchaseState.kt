package model

/**
 * State of the premium purchase stored under KEY_PURCHASED_PREMIUM_STATE.
 */
enum class PurchaseState(val value: Int) {
    NOT_PURCHASE(0),
    PURCHASED(1)
}
