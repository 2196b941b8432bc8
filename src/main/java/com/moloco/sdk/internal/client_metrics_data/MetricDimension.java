/*
 * Lists metric dimensions, each paired with a fixed string key. allDimensions builds a new array
 * on every call holding all five constants in declaration order.
 */
package com.moloco.sdk.internal.client_metrics_data;

public enum MetricDimension {
   Reason("reason"),
   AdType("ad_type"),
   Result("result"),
   Country("country"),
   RetryAttempt("attempt");

   public final String key;

   private MetricDimension(String key) {
      this.key = key;
   }

   public static final MetricDimension[] allDimensions() {
      MetricDimension[] dimensions = new MetricDimension[]{Reason, AdType, Result, Country, RetryAttempt};
      return dimensions;
   }

   public final String getKey() {
      return this.key;
   }
}
