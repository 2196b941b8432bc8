/*
 * Exposes one value, read once from NativeAdComposables.INSTANCE.getDefault() when the class
 * loads.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import I8.s_2;

public abstract class NativeAdScope {
   public static final s_2 scope = NativeAdComposables.INSTANCE.getDefault();

   public static final s_2 getScope() {
      return scope;
   }
}
