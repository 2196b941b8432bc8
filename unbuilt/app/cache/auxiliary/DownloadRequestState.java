/*
 * Holds one request's progress through its sources. dispatchNext moves a source from
 * pendingSources to inFlightSources, a failure moves it to failedSources, and
 * BackoffQueue.releaseBlocked returns failed sources to pending and raises retryCount, which sets
 * the backoff delay. A requeue returns an in-flight source to pending, while a cancel drops it.
 * errorsBySource is created on the first failure and nulled once errorLimitReached is set.
 */
package app.cache.auxiliary;

import core.Logger;
import model.AdDescription;
import model.AdItem;
import model.AdResource;
import request.DownloadRequest;
import storage.FetcherFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DownloadRequestState {
  public final DownloadRequest request;
  public ArrayDeque<AdResource> pendingSources;
  public ArrayList<AdResource> failedSources;
  public ArrayList<AdResource> inFlightSources;
  public HashMap<AdResource, List<String>> errorsBySource;
  public int retryCount;
  public boolean errorLimitReached;

  public final FetcherFactory fetcherFactory;
  public final AdDescription ad;
  public final Logger logger;

  public DownloadRequestState(DownloadRequest request, FetcherFactory fetcherFactory,
      ArrayList<AdResource> sources, Logger logger) {
    this.request = request;
    this.fetcherFactory = fetcherFactory;
    this.logger = logger;

    this.pendingSources = new ArrayDeque<>();
    this.pendingSources.addAll(sources);
    this.failedSources = new ArrayList<>();
    this.inFlightSources = new ArrayList<>();
    this.errorsBySource = null;
    this.retryCount = 0;
    this.errorLimitReached = false;
    AdItem ad = request.getAd();
    if (ad != null) {
      this.ad = ad.description;
    } else {
      this.ad = null;
    }
  }

}
