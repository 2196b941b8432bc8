/*
 * Runs on the main handler to turn a loaded payload into an AdResourceSource for the requesting
 * slot. It finds the slot's candidate, picks a player type from the creative type, cache mode and
 * player version, and snapshots a fetcher for each of the ad's resources from the show cache. On
 * success it posts resource enqueuing to the auxiliary download manager and an analytics task to
 * the analytics hub, then hands the source to the listener. Any failure along the way becomes a
 * single error callback instead.
 */
package app.ad.show;

import analytics.AnalyticsHub;
import analytics.AnalyticsTask;

import com.five_corp.ad.a_2;

import common.Strings;

import core.AdError2;
import core.AdErrorCode;

import creative.AdCandidate;

import app.cache.auxiliary.AuxiliaryResourceDownloadManager;
import app.cache.auxiliary.ResourceEnqueueTask;

import fetch.FetcherFactory;

import load.AdManager;
import load.AdPayload;
import load.AdRequest2;
import load.AdResourceSource;

import model.AdItem;
import model.AdResource;

import player.PlayerType;

import resource.CacheSnapshot;
import resource.ShowCache;

import result.Result;

import java.util.HashMap;
import java.util.List;

public final class CachedAdShowTask implements Runnable {
    public final AdShowManager controller;
    public final AdPayload cachedAd;
    public final AdRequest2 request;
    public final AdLoadListener listener;

    public CachedAdShowTask(
            AdShowManager controller,
            AdPayload cachedAd,
            AdRequest2 request,
            AdLoadListener listener) {
        this.controller = controller;
        this.cachedAd = cachedAd;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        final AdManager adCache = this.controller.adCache;
        final AdPayload cachedAd = this.cachedAd;
        final AdRequest2 request = this.request;

        // 戻り値が成功ならばAdResourceSourceをreturnする。
        // そうでなければlistener.n()を呼び出す。
        Result result;

        final AdItem adItem = cachedAd.adItem;
        // A null candidate means the ad has no entry for this slot; this is checked again here
        // even though the check step already looked.
        AdCandidate adCandidate = AdItem.findCandidate(adItem, request.slot.slotId);

        if(adCandidate == null) {
            result = Result.failure(new AdError2(AdErrorCode.AD_SHOW_ERROR_CANDIDATE_NOT_FOUND));
        } else {
            // クリエイティブ種別とキャッシュ方式からプレイヤー種別を決定
            final Result getPlayerTypeResult;
            // Images always use the non-movie player; any creative type other than image or movie
            // fails with its label in the message.
            switch (adItem.creativeType) {
                case IMAGE:
                    getPlayerTypeResult = Result.success(PlayerType.NOT_MOVIE);
                    break;
                case MOVIE: {
                    int cacheMode = adItem.cacheMode;
                    // Cache mode 2 picks a partial-cache player, 1 a full-cache player, and
                    // anything else streaming; player version 1 selects the legacy variant. For
                    // example, cache mode 1 with version 2 gives FULL_CACHE_PLAYER.
                    PlayerType playerType = cacheMode == 2
                            ? adItem.playerVersion == 1 ? PlayerType.LEGACY_PARTIAL_CACHE_PLAYER : PlayerType.PARTIAL_CACHE_PLAYER
                            : cacheMode == 1
                            ? adItem.playerVersion == 1 ? PlayerType.LEGACY_FULL_CACHE_PLAYER : PlayerType.FULL_CACHE_PLAYER
                            : PlayerType.STREAMING_PLAYER;
                    getPlayerTypeResult = Result.success(playerType);
                    break;
                }
                default:
                    getPlayerTypeResult = Result.failure(new AdError2(
                            AdErrorCode.AD_SHOW_ERROR_UNSUPPORTED_CREATIVE_TYPE,
                            Strings.builder("CreativeType: ").append(adItem.creativeType.label).toString()));
                    break;
            }

            if (!getPlayerTypeResult.isSuccess) {
                result = Result.failure(getPlayerTypeResult.error);
            } else {
                // 広告のリソースごとのフェッチャーを確保してスナップショットを作成
                final ShowCache showCache = adCache.showCache;
                final List resourceKeys = cachedAd.adItem.resourceKeys;
                final CacheSnapshot cacheSnapshot;
                // The locks are taken as show cache first, then the factory lock; code elsewhere
                // that takes both must keep this order to avoid deadlock.
                synchronized (showCache) {
                    final FetcherFactory fetcherFactory = showCache.fetcherFactory;
                    final HashMap fetchers;
                    synchronized (fetcherFactory.lock) {
                        fetchers = new HashMap<>();
                        // One fetcher per resource key; a duplicate key keeps only the fetcher
                        // from its last fetcherFor call.
                        for (AdResource resource : (List<AdResource>) resourceKeys) {
                            fetchers.put(resource, fetcherFactory.fetcherFor(resource));
                        }
                    }
                    cacheSnapshot = new CacheSnapshot(fetchers);
                    // The snapshot is published while the show cache is still locked, so the
                    // observer receives snapshots in the order they were built.
                    showCache.snapshotObserver.update(cacheSnapshot);
                }
                final AdResourceSource adResourceSource = new AdResourceSource(
                        cachedAd,
                        request.config,
                        request.clientInfo,
                        adCandidate,
                        request.slot,
                        cacheSnapshot,
                        (PlayerType) getPlayerTypeResult.value);
                result = Result.success(adResourceSource);
            }
        }

        // On failure only the error callback runs; no download or analytics task is posted.
        if (!result.isSuccess) {
            ((a_2) this.listener).n(result.error);
        } else {
            AdResourceSource adResourceSource = (AdResourceSource) result.value;

            // Both tasks are posted before the listener is told, but they run whenever their own
            // handlers process them.
            AuxiliaryResourceDownloadManager downloadManager = this.controller.eventBus;
            downloadManager.handler.post(new ResourceEnqueueTask(downloadManager, adResourceSource));
            AnalyticsHub analyticsHub = this.controller.analyticsBus;
            analyticsHub.handler.post(new AnalyticsTask(analyticsHub, adResourceSource));
            ((a_2) listener).o(adResourceSource);
        }
    }
}
