// Stand-in for Play In-App Review (com.google.android.play:review), which no reachable registry
// serves. There is no Play Store here, so a review flow is never granted: requestReviewFlow fails
// as the real API does without the Play Store, and no review is shown.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
  private ReviewManagerFactory() {}

  public static ReviewManager create(Context context) {
    return new ReviewManager() {
      @Override
      public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forException(new IllegalStateException("The Play Store app is not installed."));
      }

      @Override
      public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
      }
    };
  }
}
