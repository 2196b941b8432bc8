// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// the parameters of a consent info request.
package com.google.android.ump;

public class ConsentRequestParameters {
  private final boolean tagForUnderAgeOfConsent;

  private ConsentRequestParameters(Builder builder) {
    tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
  }

  public static class Builder {
    private boolean tagForUnderAgeOfConsent;

    public Builder setTagForUnderAgeOfConsent(boolean tag) {
      tagForUnderAgeOfConsent = tag;
      return this;
    }

    public ConsentRequestParameters build() {
      return new ConsentRequestParameters(this);
    }
  }
}
