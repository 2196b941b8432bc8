/*
 * Declares two Object-returning sample fetches that take a d_2 continuation and two long size
 * queries that take flags.
 */
package source.util;

import A8.d_2;

public interface SampleSource {
    Object fetchSample(long startSample, d_2 continuation);

    Object fetchSampleWindow(long startSample, long lengthDesired, d_2 continuation);

    long sampleSize(long startSample, long lengthDesired, int flags);

    long sampleSizeAt(long startSample, int flags);
}
