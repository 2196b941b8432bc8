// Stand-in for Google Play Billing (com.android.billingclient:billing), which no reachable registry
// serves. The stand-in never creates a purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
  private final String sku;
  private final int purchaseState;
  private final String purchaseToken;
  private final boolean acknowledged;

  /**
   * Private here, unlike Play Billing's public constructor that reads the purchase JSON and
   * signature, so no purchase can be made outside this class.
   */
  private Purchase(String sku, int purchaseState, String purchaseToken, boolean acknowledged) {
    this.sku = sku;
    this.purchaseState = purchaseState;
    this.purchaseToken = purchaseToken;
    this.acknowledged = acknowledged;
  }

  public String getSku() {
    return sku;
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }

  public interface PurchaseState {
    int UNSPECIFIED_STATE = 0;
    int PURCHASED = 1;
    int PENDING = 2;
  }

  public static class PurchasesResult {
    private final BillingResult billingResult;
    private final List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
      this.billingResult = billingResult;
      this.purchasesList = purchasesList;
    }

    public int getResponseCode() {
      return billingResult.getResponseCode();
    }

    public List<Purchase> getPurchasesList() {
      return purchasesList;
    }
  }
}
