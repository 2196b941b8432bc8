// Stand-in for Google Play Billing (com.android.billingclient:billing), which no reachable registry
// serves.
package com.android.billingclient.api;

public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult billingResult);

  void onBillingServiceDisconnected();
}
