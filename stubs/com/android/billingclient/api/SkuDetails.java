// Stand-in for Google Play Billing (com.android.billingclient:billing), which no reachable registry
// serves. A product known by its id and type only; its price is unknown (empty).
package com.android.billingclient.api;

public class SkuDetails {
  private final String sku;
  private final String type;

  SkuDetails(String sku, String type) {
    this.sku = sku;
    this.type = type;
  }

  public String getSku() {
    return sku;
  }

  public String getType() {
    return type;
  }

  public String getPrice() {
    return "";
  }
}
