// Stand-in for Play In-App Review (com.google.android.play:review), which no reachable registry
// serves: the token that lets a review flow start.
package com.google.android.play.core.review;

public abstract class ReviewInfo {}
