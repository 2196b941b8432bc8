/*
 * Wraps a map from AdResource to its ResourceFetcher. get returns null for an unknown resource,
 * and enabled decides whether ShowCache.pruneUnused keeps this snapshot's entries.
 */
package image.loader;

import ad.AdResource;

import java.util.HashMap;
import java.util.Map;

public final class CacheSnapshot {
    public boolean enabled;
    public final Map<AdResource, ResourceFetcher> entries;

    public CacheSnapshot(HashMap<AdResource, ResourceFetcher> entries) {
        this.entries = entries;
        this.enabled = true;
    }

    public final ResourceFetcher get(AdResource request) {
        return this.entries.get(request);
    }

}
