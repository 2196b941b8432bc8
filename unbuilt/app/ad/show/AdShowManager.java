/*
 * Holds the services used to show ads: the ad cache, validator, loader, server client, the
 * dependency bundle, the auxiliary download manager, analytics and no-ad recovery. It also holds a
 * Handler on the main looper that the show classes post to. reportFailure is the failure path used
 * by AdCheckResponder. It always notifies the listener on the main thread. For NO_AD errors it may
 * also queue a background ad check through the recovery's retry scheduler, throttled by a check
 * interval and a scheduled flag.
 */
package app.ad.show;

import analytics.AnalyticsHub;

import common.ResultCode;

import config.FrequencyConfig;

import core.AdCheckJob;
import core.AdError2;
import core.AdRequester;
import core.CacheChecker;
import core.NoAdRecovery;

import app.cache.auxiliary.AuxiliaryResourceDownloadManager;

import load.AdLoader;
import load.AdManager;

import resource.SessionState;

import retry.RetryEntry;
import retry.RetryQueue;
import retry.RetryRunnable;
import retry.RetryScheduler;
import retry.RetryTask;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 広告表示を実際に担当するクラスです。
 */
public final class AdShowManager {
    private static final String TAG = AdShowManager.class.toString();

    public final AdManager adCache;
    public final CacheChecker adValidator;
    public final AdLoader adLoader;
    public final AdRequester serverClient;
    public final AdShowDependencies dependencies;
    public final AuxiliaryResourceDownloadManager eventBus;
    public final AnalyticsHub analyticsBus;
    public final NoAdRecovery noAdRecovery;
    public final Handler mainHandler;

    public AdShowManager(
            AdManager adCache,
            CacheChecker adValidator,
            AdLoader adLoader,
            AdRequester serverClient,
            AdShowDependencies dependencies,
            AuxiliaryResourceDownloadManager eventBus,
            AnalyticsHub analyticsBus,
            NoAdRecovery noAdRecovery) {
        this.adCache = adCache;
        this.adValidator = adValidator;
        this.adLoader = adLoader;
        this.serverClient = serverClient;
        this.dependencies = dependencies;
        this.eventBus = eventBus;
        this.analyticsBus = analyticsBus;
        this.noAdRecovery = noAdRecovery;

        // Bound to the main looper, so posted show tasks and listener notifications run on the UI
        // thread whatever thread called in.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 広告表示をfail報告するメソッドです。
     *
     * @param error failの内容
     * @param listener failの報告先
     */
    public void reportFailure(AdError2 error, AdLoadListener listener) {
        // エラーの種類に応じて、広告チェック処理をキューイング
        final NoAdRecovery recovery = noAdRecovery;
        schedule: {
            // Only NO_AD errors can trigger a recovery check; every other error goes straight to
            // notifying the listener.
            if (error.getResultCode() == ResultCode.NO_AD) {
                long currentTimeMillis = System.currentTimeMillis();
                // Checking and setting the scheduled flag under one lock stops two concurrent
                // failures from both passing the check and queuing two jobs.
                synchronized (recovery.lock) {
                    SessionState sessionState = recovery.sessionState;
                    FrequencyConfig config = sessionState.config;
                    // 設定がなければ30分間隔
                    long interval = config != null ? config.adCheckIntervalMillis : 1800000L;
                    // Example: with the 1,800,000 ms default and a last check 600,000 ms ago,
                    // 600,000 < 1,800,000, so nothing is queued.
                    if (recovery.scheduled || currentTimeMillis - sessionState.lastAdCheckTime < interval) {
                        break schedule;
                    }
                    recovery.scheduled = true;
                }
                RetryScheduler retryScheduler = recovery.retryScheduler;
                AdCheckJob job = new AdCheckJob(recovery.context, recovery.requester, recovery.adManager, recovery.cacheChecker, recovery.adLoader, recovery.clock, recovery.random, 4, recovery);
                RetryQueue queue = retryScheduler.queue;
                RetryTask task = new RetryTask(job, queue.taskContext);
                // The task is added under the queue lock before any worker is posted, so the
                // RetryRunnable posted to each worker's handler runs after the task is in the
                // queue.
                synchronized (queue.lock) {
                    queue.tasks.add(task);
                }
                for (RetryEntry worker : (ArrayList<RetryEntry>) retryScheduler.workers) {
                    worker.handler.post(new RetryRunnable(worker));
                }
            }
        }
        // リスナーに通知
        mainHandler.post(new ErrorNotifier(error, listener));
    }

}
