// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): the mediation network that
// requests Amazon's bids.
package com.amazon.device.ads;

public enum DTBAdNetwork {
  ADMOB
}
