// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no
// reachable registry serves: initialising does nothing, and no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
  private static boolean appMuted;

  private MobileAds() {}

  public static void initialize(Context context) {}

  public static void setAppMuted(boolean muted) {
    appMuted = muted;
  }
}
