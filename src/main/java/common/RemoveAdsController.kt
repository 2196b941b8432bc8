package common

import app.ui.base.BaseActivity
import billing.RemovedAdsState
import com.fenbevik.obvito.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import preferences.PreferenceStore

/**
 * Play Billing for the remove-ads product. showScreen takes the ACTION_* codes below.
 */
class RemoveAdsController(
    val context: BaseActivity,
    val callback: Listener?
) : PurchasesUpdatedListener, SkuDetailsResponseListener {

    private val mBillingClient: BillingClient
    var mIsGetPrice: Boolean = false

    init {
        // lấy mại giá ở đây
        val price = PreferenceStore.getInstance(context).getString("KEY_PRICE_ADS", "")
        // A blank cached price sets mIsGetPrice, so the next details response stores the price
        // instead of opening the purchase screen.
        mIsGetPrice = price.isBlank()

        val billingClient = BillingClient.newBuilder(context)
        mBillingClient = billingClient.enablePendingPurchases().setListener(this).build()
    }

    /**
     * A ready client is reused. On setup failure or disconnect nothing runs and the callback is
     * never told.
     */
    fun showScreen(action: Int) {
        if (mBillingClient.isReady) {
            checkPurchase(action)
        } else {
            mBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        checkPurchase(action)
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    fun release() {
        mBillingClient.endConnection()
    }

    private fun requestPurchase() {
        val listItem = ArrayList<String>()
        listItem.add(context.getString(R.string.product_id_removed_ads))

        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(listItem).setType(BillingClient.SkuType.INAPP)

        mBillingClient.querySkuDetailsAsync(builder.build(), this)
    }

    /**
     * Only the first PURCHASED entry for the remove-ads product counts.
     * ACTION_CHECK_ACKNOWLEDGE_PURCHASE acknowledges it and returns with no price fetch and no
     * callback. When nothing matches, that action only fetches the price.
     */
    private fun checkPurchase(action: Int) {
        val queryPurchase = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)

        if (queryPurchase.responseCode == BillingClient.BillingResponseCode.OK) {
            // set thêm check xem có các purchase nào.
            // Nếu không có purchase với sku trùng mình cần -> xem như chưa thanh toán -> có thể thanh toán
            var hasPurchase = false
            val listPurchase = queryPurchase.purchasesList ?: ArrayList()
            for (purchase in listPurchase) {
                if (purchase.sku == context.getString(R.string.product_id_removed_ads)
                    && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                ) {
                    // Kiểm tra lịch sử purchase xem có cái sku cần mua hay không
                    if (action == ACTION_CHECK_ACKNOWLEDGE_PURCHASE) {
                        handlePurchase(purchase, true)
                        return
                    }
                    hasPurchase = true
                    break
                }
            }

            // Chỉ request lấy giá khi chưa lưu giá
            if (mIsGetPrice) {
                requestPurchase()
            }
            when (action) {
                ACTION_PURCHASE -> {
                    if (hasPurchase) {// Đã mua từ trước --> setState PURCHASED
                        callback?.onRemovedAdsStateChanged(RemovedAdsState.CHECKED_PURCHASED)
                    } else {// Chưa mua từ trước
                        requestPurchase()
                    }
                }
                ACTION_CHECK_RESTORE -> {
                    if (hasPurchase) {// Có thể phục hồi mua
                        callback?.onRemovedAdsStateChanged(RemovedAdsState.CHECKED_CAN_RESTORED)
                        return
                    }
                    callback?.onRemovedAdsStateChanged(RemovedAdsState.CHECKED_NOT_PURCHASED)
                }
                ACTION_RESTORE -> {
                    if (hasPurchase) {// Search ra đã purchase
                        callback?.onRemovedAdsStateChanged(RemovedAdsState.CHECKED_PURCHASED)
                        callback?.onRestoreSuccess()
                    } else {// Vẫn chưa phục hồi được mua
                        callback?.onRemovedAdsStateChanged(RemovedAdsState.CHECKED_NOT_PURCHASED)
                        callback?.onRestoreFail()
                        context.showRestoreError()
                    }
                }
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Non-OK results, such as a cancelled purchase, leave the state unpaid and show the host's
        // purchase error. The state callback runs before the asynchronous acknowledge finishes.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            context.showPurchaseError()
        } else {
            // Check xem phải là purchase mình cần không
            if (purchases == null || purchases.isEmpty()) return

            for (selectedPurchase in purchases) {
                if (selectedPurchase.sku == context.getString(R.string.product_id_removed_ads)
                    && selectedPurchase.purchaseState == Purchase.PurchaseState.PURCHASED
                ) {
                    // acknowledge purchase nếu chưa acknowledge
                    handlePurchase(selectedPurchase)
                    callback?.onRemovedAdsStateChanged(RemovedAdsState.CHECKED_PURCHASED)
                }
            }
        }
    }


    /**
     * Hàm này dùng để confirm purchase lên hệ thống google
     */
    private fun handlePurchase(purchase: Purchase, isCheck: Boolean = false) {
        // Only unacknowledged purchases are acknowledged. With isCheck, the connection ends after
        // the acknowledge reply, whatever its code, or at once if already acknowledged.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams: AcknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                mBillingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    object : AcknowledgePurchaseResponseListener {
                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                            if (isCheck) {
                                release()
                            }
                        }
                    })
            } else {
                if (isCheck) {
                    release()
                }
            }
        }
    }

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        /**
         * Return kết quả sau khi request mua sản phẩm
         */
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the first entry is read; requestPurchase asks for a single product id.
            if (skuDetailsList == null || skuDetailsList.isEmpty()) return

            // đoạn này xem như là handle product detail
            val skuDetails = skuDetailsList.first()

            // đoạn này xem như là check xem có phải mua sản phẩm id đc setup trong data lúc trước
            if (skuDetails.sku != context.getString(R.string.product_id_removed_ads)) {
                return
            }

            // Price fetching returns here, so this response never opens the billing flow.
            if (mIsGetPrice) {
                PreferenceStore(context).put("KEY_PRICE_ADS", skuDetails.price)
                mIsGetPrice = false
                return
            }

            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            mBillingClient.launchBillingFlow(context, flowParams)
        }
    }

    interface Listener {
        fun onRestoreSuccess() {}
        fun onRestoreFail() {}
        fun onRemovedAdsStateChanged(state: RemovedAdsState)
    }

    companion object {
        const val ACTION_PURCHASE = 1
        const val ACTION_RESTORE = 2
        const val ACTION_CHECK_RESTORE = 3
        const val ACTION_CHECK_ACKNOWLEDGE_PURCHASE = 4
    }
}
