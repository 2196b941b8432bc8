/*
 * Static helpers that match the SampleSource methods, each taking the source as its first
 * argument. fetchSample only forwards to fetchSampleWindow, and fetchSampleAt only forwards to
 * fetchSampleStart. Both of those ignore every argument and return t_2.b(t_2.b.a()). Both size
 * helpers likewise ignore their arguments and return W.g_2.b.c().
 */
package source.util;

import A8.d_2;
import E0.t_2;

/**
 * Default implementations of the {@link SampleSource} methods.
 */
public abstract class SourceUtil {

    public static Object fetchSample(SampleSource sampleSource, long startSample, long lengthDesired, d_2 continuation) {
        return fetchSampleWindow(sampleSource, startSample, lengthDesired, continuation);
    }

    public static long sampleSize(SampleSource sampleSource, long startSample, long lengthDesired, int flags) {
        return W.g_2.b.c();
    }

    public static Object fetchSampleAt(SampleSource sampleSource, long time, d_2 continuation) {
        return fetchSampleStart(sampleSource, time, continuation);
    }

    public static long sampleSizeAt(SampleSource sampleSource, long startSample, int flags) {
        return W.g_2.b.c();
    }

    public static Object fetchSampleWindow(SampleSource sampleSource, long startSample, long lengthDesired, d_2 continuation) {
        return t_2.b(t_2.b.a());
    }

    public static Object fetchSampleStart(SampleSource sampleSource, long time, d_2 continuation) {
        return t_2.b(t_2.b.a());
    }
}
