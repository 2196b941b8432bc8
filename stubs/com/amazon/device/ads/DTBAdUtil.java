// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): the AdMob request extras for
// a slot group. No bid is ever won, so the bundle names the group and carries no bid.
package com.amazon.device.ads;

import android.os.Bundle;

public final class DTBAdUtil {
  private DTBAdUtil() {}

  public static Bundle createAdMobBannerRequestBundle(String slotGroupName) {
    Bundle bundle = new Bundle();
    bundle.putString("slot_group", slotGroupName);
    return bundle;
  }
}
