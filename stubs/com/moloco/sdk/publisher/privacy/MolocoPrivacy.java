// Stand-in for the Moloco SDK (com.moloco.sdk:moloco-sdk), which no reachable registry serves: it
// keeps the privacy settings it is given.
package com.moloco.sdk.publisher.privacy;

public final class MolocoPrivacy {
  private static PrivacySettings privacySettings = new PrivacySettings(null, null, null);

  private MolocoPrivacy() {}

  public static void setPrivacy(PrivacySettings settings) {
    privacySettings = settings;
  }

  /** Each flag may be null where the app has no answer. */
  public static final class PrivacySettings {
    public final Boolean isUserConsent;
    public final Boolean isAgeRestrictedUser;
    public final Boolean isDoNotSell;

    public PrivacySettings(Boolean isUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {
      this.isUserConsent = isUserConsent;
      this.isAgeRestrictedUser = isAgeRestrictedUser;
      this.isDoNotSell = isDoNotSell;
    }
  }
}
