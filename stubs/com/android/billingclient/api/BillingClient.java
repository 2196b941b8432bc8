// Stand-in for Google Play Billing (com.android.billingclient:billing), which no reachable registry
// serves. There is no Play Store here: the client connects, owns no purchase, and every
// purchase flow ends as cancelled by the user, so billing always answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
  private final PurchasesUpdatedListener listener;
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public boolean isReady() {
    return ready;
  }

  public void startConnection(BillingClientStateListener stateListener) {
    ready = true;
    stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK));
  }

  public void endConnection() {
    ready = false;
  }

  /** No purchase is ever owned. */
  public Purchase.PurchasesResult queryPurchases(String skuType) {
    if (!ready) {
      return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED), null);
    }
    return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK), new ArrayList<>());
  }

  /** Each asked product is known by its id only: no price is known here. */
  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
    if (!ready) {
      responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED), null);
      return;
    }
    List<SkuDetails> details = new ArrayList<>();
    for (String sku : params.getSkusList()) {
      details.add(new SkuDetails(sku, params.getSkuType()));
    }
    responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK), details);
  }

  /** The flow ends at once as cancelled by the user, with no purchase. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (!ready) {
      return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED);
    }
    listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED), null);
    return BillingResult.of(BillingResponseCode.OK);
  }

  /** There is never a purchase to acknowledge. */
  public void acknowledgePurchase(AcknowledgePurchaseParams params,
      AcknowledgePurchaseResponseListener responseListener) {
    responseListener.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED));
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    private Builder() {}

    public Builder enablePendingPurchases() {
      return this;
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public BillingClient build() {
      if (listener == null) {
        throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
      }
      return new BillingClient(listener);
    }
  }

  public interface BillingResponseCode {
    int SERVICE_DISCONNECTED = -1;
    int OK = 0;
    int USER_CANCELED = 1;
    int ITEM_NOT_OWNED = 8;
  }

  public interface SkuType {
    String INAPP = "inapp";
  }
}
