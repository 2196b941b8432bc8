/*
 * Immutable holder that bundles the cache checker, ad loader, random source and clock so they can
 * be passed around as one argument; every field is final and set only in the constructor.
 */
package app.ad.show;

import core.CacheChecker;
import core.Clock;

import load.AdLoader;

import java.util.Random;

public final class AdShowDependencies {
    public final CacheChecker validator;
    public final AdLoader cache;
    public final Random random;
    public final Clock clock;

    public AdShowDependencies(
            CacheChecker validator,
            AdLoader cache,
            Random random,
            Clock clock) {
        this.validator = validator;
        this.cache = cache;
        this.random = random;
        this.clock = clock;
    }
}
