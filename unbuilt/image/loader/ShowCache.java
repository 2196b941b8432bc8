/*
 * Drops cached resources no longer needed. pruneUnused collects the given resources plus the keys
 * of each enabled CacheSnapshot it tracks, and converts each URL into a cache key. It then removes
 * from the FetcherFactory map every fetcher whose key is not in that set, cancelling it and
 * posting a CleanupTask to delete its files.
 */
package image.loader;

import ad.AdResource;
import core.KeyUtils;
import storage.CacheKeys;
import storage.FetcherFactory;
import util.ListenerList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public final class ShowCache {

    public FetcherFactory cache;

    public ListenerList entries;

    public ShowCache(FetcherFactory cache) {
        this.cache = cache;
        this.entries = new ListenerList();
    }

    /**
     * Example: keeping {A}, with one enabled snapshot holding B and fetchers for A, B and C,
     * removes only C; a disabled snapshot's resources get no protection.
     */
    public final synchronized void pruneUnused(HashSet<AdResource> requests) {
        HashSet requestsToKeep = new HashSet();
        requestsToKeep.addAll(requests);
        for (CacheSnapshot snapshot : (ArrayList<CacheSnapshot>) this.entries.snapshot()) {
            if (snapshot.enabled) {
                requestsToKeep.addAll(snapshot.entries.keySet());
            }
        }

        HashSet keepKeysAndUnused = new HashSet();
        Iterator requestIterator = requestsToKeep.iterator();

        while(requestIterator.hasNext()) {
            AdResource next = (AdResource)requestIterator.next();
            Pattern keyPattern = CacheKeys.KEY_PATTERN;
            keepKeysAndUnused.add(KeyUtils.toKey(next.url));
        }

        Object originList = cache.lock;
        synchronized (originList) {
            Iterator iterator = cache.fetchers.entrySet().iterator();
            Map.Entry element;
            while (iterator.hasNext()) {
                element = (Map.Entry) iterator.next();
                if (!keepKeysAndUnused.contains(element.getKey())) {
                    ResourceFetcher fetcher = (ResourceFetcher) element.getValue();
                    Object lock = fetcher.lock;
                    // An already cancelled fetcher is only dropped from the map.
                    cancel: {
                        synchronized (lock) {
                            if (fetcher.isCancelled) {
                                break cancel;
                            }
                            // Set under the fetcher's own lock, so its file methods fail from here
                            // on, while deleting the files is left to its handler.
                            fetcher.isCancelled = true;
                        }
                        fetcher.handler.post(new CleanupTask(fetcher));
                    }
                    iterator.remove();
                }
            }
        }
    }


}
