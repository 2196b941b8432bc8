// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// a consent form. The stand-in never loads one.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
  void show(Activity activity, OnConsentFormDismissedListener onDismissed);

  interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(FormError error);
  }
}
