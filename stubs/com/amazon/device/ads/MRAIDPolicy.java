// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): how MRAID support is
// declared.
package com.amazon.device.ads;

public enum MRAIDPolicy {
  AUTO_DETECT,
  CUSTOM
}
