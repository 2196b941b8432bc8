// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which no reachable registry
// serves: it records the app key, settings and slot groups it is given and bids for no ad.
package com.amazon.device.ads;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRegistration {
  private static AdRegistration instance;
  private static DTBAdNetworkInfo adNetworkInfo;
  private static boolean useGeoLocation;
  private static boolean loggingEnabled;
  private static boolean testMode;
  private static String[] mraidSupportedVersions = new String[0];
  private static MRAIDPolicy mraidPolicy = MRAIDPolicy.AUTO_DETECT;
  private static final Map<String, SlotGroup> slotGroups = new HashMap<>();

  private final String appKey;

  private AdRegistration(String appKey) {
    this.appKey = appKey;
  }

  /**
   * The Context is ignored and nothing is started here, unlike the Amazon SDK, which initializes
   * with it; the settings below are only stored and no bid is ever made.
   */
  public static synchronized AdRegistration getInstance(String appKey, Context context) {
    if (instance == null || !instance.appKey.equals(appKey)) {
      instance = new AdRegistration(appKey);
    }
    return instance;
  }

  public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    adNetworkInfo = info;
  }

  public static void useGeoLocation(boolean use) {
    useGeoLocation = use;
  }

  public static void enableLogging(boolean enable) {
    loggingEnabled = enable;
  }

  public static void enableTesting(boolean enable) {
    testMode = enable;
  }

  public static void setMRAIDSupportedVersions(String[] versions) {
    mraidSupportedVersions = versions.clone();
  }

  public static void setMRAIDPolicy(MRAIDPolicy policy) {
    mraidPolicy = policy;
  }

  public static void addSlotGroup(SlotGroup group) {
    slotGroups.put(group.name, group);
  }

  /** Ad slots that are bid for together under one name. */
  public static final class SlotGroup {
    final String name;
    final List<DTBAdSize> slots = new ArrayList<>();

    public SlotGroup(String name) {
      this.name = name;
    }

    public void addSlot(DTBAdSize size) {
      slots.add(size);
    }
  }
}
