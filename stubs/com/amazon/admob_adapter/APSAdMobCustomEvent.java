// Stand-in for the Amazon Publisher Services AdMob adapter (com.amazon.android:aps-admob-adapter),
// which no reachable registry serves: the class that AdMob requests key Amazon's extras under. It
// never serves an ad.
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {}
