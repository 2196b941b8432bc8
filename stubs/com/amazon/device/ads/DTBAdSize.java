// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): one banner slot, in dp, with
// its slot UUID.
package com.amazon.device.ads;

public class DTBAdSize {
  private final int width;
  private final int height;
  private final String slotUUID;

  public DTBAdSize(int width, int height, String slotUUID) {
    this.width = width;
    this.height = height;
    this.slotUUID = slotUUID;
  }
}
