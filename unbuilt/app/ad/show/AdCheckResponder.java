/*
 * Turns the reply to an ad check request into either a failure report or one prepared ad. Errors,
 * "do not show" replies and suppressed replies go straight to the show manager's reportFailure.
 * For a win list, each item is checked in order: fresh items are checked against the cache, the
 * slot and the movie load mode, and cached items are looked up by ad id among the request's cache
 * entries. The first item that passes and loads is handed to a CachedAdShowTask posted on the main
 * handler. If none succeeds, the error of the last failing item is reported.
 */
package app.ad.show;

import check.CheckItem;
import check.CheckResponse;
import check.CheckResponseHandler;

import com.five_corp.ad.a_2;

import common.AdType;

import core.AdError2;
import core.AdErrorCode;
import core.CacheChecker;
import core.CacheEntry;
import core.ResponseType;

import creative.AdCandidate;

import load.AdPayload;
import load.AdRequest2;
import load.AdSlot;

import model.AdItem;

import result.Result;

import java.util.Iterator;
import java.util.List;

public final class AdCheckResponder implements CheckResponseHandler {
    public final AdShowManager controller;
    public final AdRequest2 request;
    public final AdLoadListener listener;

    /**
     * The listener argument is stored as the AdLoadListener that every failure report and the show
     * task receive.
     */
    public AdCheckResponder(
            AdShowManager controller,
            a_2 listener,
            AdRequest2 request) {
        this.controller = controller;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void handleError(AdError2 error) {
        controller.reportFailure(error, listener);
    }

    @Override
    public void handleResponse(CheckResponse response) {
        // Ordinal 0 means the server says not to show, 1 means suppressed, and 2 carries the win
        // list; any other ordinal matches no case, so no callback is made.
        switch (ResponseType.ordinal(response.type)) {
            case 0:
                controller.reportFailure(
                        new AdError2(AdErrorCode.AD_CHECK_ERROR_AD_CHECK_SERVER_RESPONDS_NOT_TO_SHOW_AD),
                        listener);
                break;
            case 1:
                controller.reportFailure(
                        new AdError2(AdErrorCode.AD_CHECK_ERROR_SUPPRESSED),
                        listener);
                break;
            case 2: {
                // 当選広告を順に確認し、最初にロードできたものを表示準備に回す
                AdError2 lastError = null;
                for (CheckItem item : (List<CheckItem>) response.items) {
                    int itemType = ResponseType.ordinal(item.type);
                    Result itemResult;
                    // The labeled block lets the fresh-item branch leave early once itemResult is
                    // set to success.
                    check: {
                        if (itemType == 0) {
                            // 最新の当選広告がロード可能かを確認
                            AdItem adItem = item.adItem;
                            AdSlot slot = request.slot;
                            String slotId = slot.slotId;
                            int movieLoadMode = slot.movieLoadMode;
                            // A fresh item must be available in the cache at the request
                            // timestamp, must not be a movie with cache mode 1, and must have a
                            // candidate for this slot.
                            if (CacheChecker.isAvailable(adItem, request.timestamp)
                                    && (adItem.creativeType != AdType.MOVIE || adItem.cacheMode != 1)
                                    && AdItem.findCandidate(adItem, slotId) != null) {
                                AdCandidate candidate = AdItem.findCandidate(adItem, slotId);
                                if (candidate != null) {
                                    // Movie load modes 1 and 2 need a full cache source, and modes
                                    // 3 and 4 need a partial one; for example, mode 3 gives
                                    // modeIndex 2 and checks partialCacheSource. Any other mode is
                                    // never loadable.
                                    int modeIndex = movieLoadMode - 1;
                                    boolean loadable = modeIndex == 0 || modeIndex == 1
                                            ? candidate.fullCacheSource != null
                                            : (modeIndex == 2 || modeIndex == 3) && candidate.partialCacheSource != null;
                                    if (loadable) {
                                        itemResult = Result.success(item.adItem);
                                        break check;
                                    }
                                }
                            }
                            itemResult = Result.failure(new AdError2(AdErrorCode.AD_CHECK_ERROR_LAST_FRESH_WIN_AD_NOT_LOADABLE));
                        } else if (itemType == 1) {
                            // キャッシュ済みの当選広告を探す
                            String adId = item.adId;
                            Iterator iterator = request.cacheEntries.iterator();
                            CacheEntry entry;
                            // Linear search by ad id; entry ends as null when no cache entry
                            // matches, including when there are no entries.
                            do {
                                if (!iterator.hasNext()) {
                                    entry = null;
                                    break;
                                }
                                entry = (CacheEntry) iterator.next();
                            } while (!adId.equals(entry.payload.adItem.adId));
                            if (entry == null) {
                                itemResult = Result.failure(new AdError2(AdErrorCode.AD_CHECK_ERROR_LAST_CACHED_WIN_AD_NOT_FOUND));
                            } else if (entry.loadable) {
                                itemResult = Result.success(entry.payload.adItem);
                            } else {
                                itemResult = Result.failure(new AdError2(AdErrorCode.AD_CHECK_ERROR_SELECTED_CACHED_AD_CANNOT_BE_LOADED));
                            }
                        } else {
                            // An unknown item type throws and ends the whole reply handling
                            // instead of moving on to the next item.
                            throw new RuntimeException("Unknown ShowInformationType!");
                        }
                    }
                    if (!itemResult.isSuccess) {
                        lastError = itemResult.error;
                        continue;
                    }
                    // A null payload does not stop the loop; the item is recorded as failed and
                    // the next item is tried.
                    AdPayload payload = controller.adLoader.load((AdItem) itemResult.value);
                    if (payload != null) {
                        // Returning right after posting means no failure is reported for items
                        // that failed earlier in the list.
                        controller.mainHandler.post(new CachedAdShowTask(controller, payload, request, listener));
                        return;
                    }
                    lastError = new AdError2(AdErrorCode.AD_CHECK_ERROR_LAST_CACHED_WIN_AD_EXCEED_NUM_MAX_LOAD);
                }
                if (lastError != null) {
                    controller.reportFailure(lastError, listener);
                } else {
                    controller.reportFailure(new AdError2(AdErrorCode.AD_CHECK_ERROR_WIN_AD_LIST_EMPTY), listener);
                }
                break;
            }
        }
    }
}
