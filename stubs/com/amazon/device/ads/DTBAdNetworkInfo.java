// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): names the mediation network.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
  private final DTBAdNetwork network;

  public DTBAdNetworkInfo(DTBAdNetwork network) {
    this.network = network;
  }
}
