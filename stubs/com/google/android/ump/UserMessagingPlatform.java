// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which no reachable registry serves: consent is never required, so there is no form to load or
// show.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
  private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
        OnConsentInfoUpdateSuccessListener onSuccess,
        OnConsentInfoUpdateFailureListener onFailure) {
      onSuccess.onConsentInfoUpdateSuccess();
    }

    @Override
    public int getConsentStatus() {
      return ConsentStatus.NOT_REQUIRED;
    }

    @Override
    public boolean isConsentFormAvailable() {
      return false;
    }

    @Override
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
      return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
  };

  private UserMessagingPlatform() {}

  public static ConsentInformation getConsentInformation(Context context) {
    return CONSENT_INFORMATION;
  }

  public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
      OnConsentFormLoadFailureListener onFailure) {
    onFailure.onConsentFormLoadFailure(
        new FormError(FormError.ErrorCode.INVALID_OPERATION, "No available form can be built."));
  }

  /** With privacy options not required, the listener is told at once that there is no form. */
  public static void showPrivacyOptionsForm(Activity activity,
      ConsentForm.OnConsentFormDismissedListener onDismissed) {
    onDismissed.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
        "Privacy options form is not required."));
  }

  public interface OnConsentFormLoadSuccessListener {
    void onConsentFormLoadSuccess(ConsentForm form);
  }

  public interface OnConsentFormLoadFailureListener {
    void onConsentFormLoadFailure(FormError error);
  }
}
