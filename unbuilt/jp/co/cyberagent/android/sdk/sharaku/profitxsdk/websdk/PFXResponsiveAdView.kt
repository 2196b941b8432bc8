/*
 * Shows a responsive ad inside a WebView for an ad unit given either as a tag ID or as a
 * medium/page ID pair, and reports the ad's life cycle to one PFXAdWebViewListener. load()
 * prepares the injected bridge script on a worker thread while it sets cookie parameters and loads
 * the ad page. The page then reports back through special URLs that takeOverUrlLoading sorts into
 * setup, render, click, error and external-link cases. The flags jsBridgeLoaded, setupPending and
 * bridgeJs tie these steps together, so the bridge script is injected at most once per load,
 * whichever arrives first: the script or the page's setup signal. Once the ad has rendered,
 * attaching to a window, visibility and focus changes drive an InViewEventEmitter that passes
 * viewport rectangles to the page.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.websdk

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.text.MessageFormat
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.ProFitXSDK
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXBuildConfigure
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.PFXError
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXThreadUtil
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXURLUtil
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.libraries.adtechstudio.LoggerBase
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.network.WebSDK.PFXAdCallRequestParamsUtil
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.views.PFXView

/**
 * PFXレスポンシブ広告表示View
 *
 */
class PFXResponsiveAdView : PFXView, PFXNativeAdWebView.PFXNativeAdWebViewListener {

    /**
     * Stays null if addWebView threw, in which case load() reports INTERNAL_ERROR instead of
     * loading.
     */
    private var adWebView: PFXNativeAdWebView? = null
    private var listener: PFXAdWebViewListener? = null

    /**
     * 広告コール用TagID
     */
    override var mTagId: String? = null
    override var mMediumId: String? = null
    override var mPageId: String? = null
    /**
     * Created lazily by startInViewEmitter and set back to null by stopInViewEmitter, so each
     * restart gets a fresh emitter.
     */
    private var inViewEmitter: InViewEventEmitter? = null
    /**
     * True once the bridge script has been injected or the WebView reports it loaded; load()
     * clears it so each ad load injects again.
     */
    private var jsBridgeLoaded = false
    /**
     * Set only when the page signals rendering; until then onInViewEvent drops all viewport
     * updates.
     */
    private var isRendered = false
    /**
     * Written on the worker thread in load() and read on the main thread, hence volatile; once
     * fetched it is reused by later loads.
     */
    @Volatile
    private var bridgeJs: String? = null
    /**
     * Records that the page asked for setup before bridgeJs was available, so the worker thread's
     * main-thread callback injects the script instead.
     */
    private var setupPending = false
    /**
     * Zero means the next click is never throttled; visibility and focus changes reset it to zero.
     */
    private var lastClickTimeMillis: Long = 0
    private var hasAd: Boolean = false

    /** ユーザエクステンションID */
    private var extId: String? = null

    /** ユーザーEID情報         */
    private var userEid: Map<String, Any>? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        // Exactly one identification must come from the XML attributes: a non-empty tag ID, or a
        // non-empty medium and page ID with no tag ID. Supplying all three, or none, throws. When
        // tagId is non-empty but one of medium or page is missing, tagId is used.
        val map = createMapFromAttributeSet(attrs)
        if (map != null) {
            val tagId = map["profitx_tagid"]
            val mediumId = map["profitx_mediumid"]
            val pageId = map["profitx_pageid"]
            if (tagId != null && tagId.isNotEmpty()
                && mediumId != null && mediumId.isNotEmpty()
                && pageId != null && pageId.isNotEmpty()
                ||
                (tagId == null || tagId.isEmpty())
                && (mediumId == null || mediumId.isEmpty())
                && (pageId == null || pageId.isEmpty())
            ) {
                // For example tagId="", mediumId="", pageId="" throws, and so does tagId="t",
                // mediumId="m", pageId="p".
                throw IllegalArgumentException(
                    MessageFormat.format(
                        "tagIdまたは[mediumId, pageId]が不正です。（tagId={0}, mediumId={1}, pageId={2}",
                        tagId,
                        mediumId,
                        pageId
                    )
                )
            } else if (tagId != null && tagId.isNotEmpty()) {
                mTagId = tagId
            } else if (mediumId != null && mediumId.isNotEmpty()
                && pageId != null && pageId.isNotEmpty()
            ) {
                mMediumId = mediumId
                mPageId = pageId
            }
        }
        addWebView(context)
    }

    constructor(context: Context, tagId: String) : super(context, null) {
        if (tagId.isEmpty()) {
            // An empty tag ID is only logged; it is still stored and used to build the ad URL.
            LoggerBase.error(MessageFormat.format("tagIdが不正です。（tagId={0}", tagId))
        }
        mTagId = tagId
        addWebView(context)
    }

    constructor(context: Context, mediumId: String, pageId: String) : super(context, null) {
        // As with the tag ID constructor, empty values are logged but still stored.
        if (mediumId.isEmpty() || pageId.isEmpty()) {
            LoggerBase.error(
                MessageFormat.format(
                    "[mediumId, pageId]が不正です。（mediumId={0}, pageId={1}",
                    mediumId,
                    pageId
                )
            )
        }
        mMediumId = mediumId
        mPageId = pageId
        addWebView(context)
    }

    private fun addWebView(context: Context) {
        // Any failure while creating the WebView is logged and swallowed, leaving adWebView null.
        try {
            // 背景色の設定
            setBackgroundColor(Color.TRANSPARENT)

            // WebViewの準備
            val view = PFXNativeAdWebView(context)
            // Registers this view for the WebView's load errors, URL interception and bridge
            // callbacks.
            view.setListener(this)
            addView(view)
            adWebView = view
        } catch (e: Exception) {
            LoggerBase.error(e.toString())
        }
    }

    /**
     * クリック連打させないためクリックイベントを1000ms毎に制限
     */
    private fun isClickThrottled(): Boolean {
        val now = System.currentTimeMillis()
        // Example: a click at 10,000 ms is allowed and stored; one at 10,600 ms is throttled
        // without moving the timestamp; one at 11,000 ms passes because 1,000 is not below 1,000.
        if (now - lastClickTimeMillis < 1000) {
            return true
        }
        lastClickTimeMillis = now
        return false
    }

    private fun onInViewEvent(
        isInViewListener: Boolean,
        isVisible: Boolean,
        targetViewRect: Rect,
        appVisibleRect: Rect
    ) {
        // Viewport changes before rendering, or after the emitter was stopped, are ignored.
        if (!isRendered || inViewEmitter == null) {
            return
        }

        // InView 状態の通知は MainThread で行う
        PFXThreadUtil.instance
            .runOnMainThread {
                // The WebView is read again inside the posted task, since it may have been
                // replaced by the time the task runs.
                val webView = adWebView ?: return@runOnMainThread
                PFXJSBridge.updateInViewRect(
                    isVisible, targetViewRect, appVisibleRect, webView
                )
                if (isInViewListener) {
                    inViewEmitter?.onSuccessInView(true)
                } else {
                    inViewEmitter?.onSuccessOutView(true)
                }
            }
    }

    /**
     * InView イベント開始
     */
    @Synchronized
    private fun startInViewEmitter() {
        // An emitter is never started while this view is hidden; onVisibilityChanged starts it
        // again on VISIBLE.
        if (visibility == GONE || visibility == INVISIBLE) {
            return
        }
        if (inViewEmitter == null) {
            inViewEmitter =
                InViewEventEmitter(this, 0.0f, 0.25f, onInViewListener, onOutViewListener, true)
        }
        // Passes the current window focus before starting, as later changes arrive only through
        // onWindowFocusChanged.
        inViewEmitter?.setHasWindowFocus(hasWindowFocus())
        inViewEmitter?.start()
    }

    /**
     * InView イベント停止
     */
    @Synchronized
    private fun stopInViewEmitter() {
        inViewEmitter?.stop()
        inViewEmitter = null
    }
    /**
     * Both listeners feed onInViewEvent; the first argument tells it which emitter callback to
     * fire after updating the page.
     */
    private val onInViewListener = object : InViewEventEmitter.OnInView {
        override fun callback(
            isVisible: Boolean,
            targetViewRect: Rect,
            appVisibleRect: Rect
        ) {
            onInViewEvent(true, isVisible, targetViewRect, appVisibleRect)
        }
    }

    private val onOutViewListener = object : InViewEventEmitter.OnOutView {
        override fun callback(
            isVisible: Boolean,
            targetViewRect: Rect,
            appVisibleRect: Rect
        ) {
            onInViewEvent(false, isVisible, targetViewRect, appVisibleRect)
        }
    }

    /**
     * ユーザーEID情報を設定する
     *
     * @param eid ユーザーEID情報
     */

    fun appendUserEid(eid: Map<String, Any>) {
        this.userEid = eid
    }

    /**
     * Legacy error path: only negative codes are logged, but the listener hears every code, with
     * the WebView error message as the fallback text.
     */
    override fun didFailLoadWithError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        if (errorCode < 0) {
            LoggerBase.error(
                logTag + "#onReceivedError " + errorCode + " "
                        + failingUrl
            )
        }
        if (listener != null) {
            this@PFXResponsiveAdView.listener!!.onPfxError(
                errorCode, if (description != null) description else PFXError.WEB_VIEW_ERROR.message
            )
        }
    }

    /**
     * Errors on subresources are ignored entirely; only a failing main page reaches the listener.
     */
    override fun didFailLoadWithError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // メインフレームのみ対象
        if (request != null && request.isForMainFrame) {
            LoggerBase.error(
                "$logTag#onReceivedError ${error?.toString()} ${request.url}"
            )
            if (error != null) {
                if (listener != null) {
                    listener!!.onPfxError(
                        error.errorCode, error.description.toString()
                    )
                }
            } else {
                // Without error details a generic WEB_VIEW_ERROR code and message are reported.
                val pfxError = PFXError.WEB_VIEW_ERROR
                listener?.onPfxError(pfxError.code, pfxError.message)
            }
        }
    }

    internal var mAdWebView: PFXNativeAdWebView?
        get() {
            return adWebView
        }
        set(adWebView) {
            this.adWebView = adWebView
        }

    internal var mListener: PFXAdWebViewListener?
        get() {
            return listener
        }
        set(listener) {
            this.listener = listener
        }

    /**
     * Called by the WebView once the bridge is present, which stops loadJSIfNeeded from injecting
     * it again.
     */
    override fun jsBridgeLoaded() {
        this.jsBridgeLoaded = true
    }

    /**
     * 広告コール
     */
    fun load() {
        /** WebView */
        val webView = this.adWebView
        // Both early exits report through the listener and return without touching any state.
        if (webView == null) {
            LoggerBase.error(
                "$logTag#load mAdWebView is null"
            )
            val pfxError = PFXError.INTERNAL_ERROR
            listener?.onPfxError(pfxError.code, pfxError.message)
            return
        }
        if (!ProFitXSDK.isInit()) {
            LoggerBase.error(
                "$logTag#load ProFitXSDK is not initialized"
            )
            val pfxError = PFXError.SDK_NOT_INITIALIZED
            listener?.onPfxError(pfxError.code, pfxError.message)
            return
        }

        try {
            // Resets per-load state so the new page must signal setup and rendering again.
            isRendered = false
            jsBridgeLoaded = false
            setupPending = false
            // ブリッジJSが未取得であれば取得する
            PFXThreadUtil.instance.runOnSubThread {
                if (bridgeJs.isNullOrEmpty()) {
                    bridgeJs = PFXJSBridge.instance.getPFXBridgeJSString(context)
                }
                PFXThreadUtil.instance.runOnMainThread {
                    if (setupPending) {
                        setupPending = false
                        loadJSIfNeeded(webView)
                    }
                }
            }
            // Cookie parameters from extId and userEid are set before the page request, and the
            // URL is loaded only from onSuccess.
            webView.context.let { context ->
                PFXAdCallRequestParamsUtil.setCookieParams(context,
                    webView, extId, userEid,
                    object : PFXAdCallRequestParamsUtil.PFXAdCallRequestParamsListener {
                        override fun onSuccess() {
                            // The tag ID takes precedence. When neither a tag ID nor both medium
                            // and page IDs are set, nothing is loaded and no callback fires.
                            this@PFXResponsiveAdView.mTagId?.let { tagId ->
                                webView.loadUrl(
                                    adWebViewResourceEndPoint(tagId)
                                )
                            } ?: run {
                                this@PFXResponsiveAdView.mMediumId?.let { mediumId ->
                                    this@PFXResponsiveAdView.mPageId?.let { pageId ->
                                        webView.loadUrl(
                                            adWebViewResourceEndPoint(
                                                mediumId, pageId
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            LoggerBase.error(e.toString())
        }
    }

    /**
     * Replaces any listener set earlier before loading.
     */
    fun load(listener: PFXAdWebViewListener) {
        this.listener = listener
        load()
    }

    /**
     * Injects the bridge script at most once per load. If the script is still being fetched, the
     * request is deferred through setupPending and completed by load()'s worker-thread callback.
     */
    override fun loadJSIfNeeded(view: WebView?) {
        if (jsBridgeLoaded) {
            return
        }
        if (bridgeJs.isNullOrEmpty()) {
            setupPending = true
            return
        }
        jsBridgeLoaded = true
        // Running the script through a javascript: URL executes it in the current page without
        // navigating away.
        val url = "javascript:$bridgeJs"
        view?.loadUrl(url)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startInViewEmitter()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopInViewEmitter()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when (visibility) {
            View.GONE, View.INVISIBLE -> {
                stopInViewEmitter()
            }
            View.VISIBLE -> {
                // A view that has just become visible accepts its next click at once.
                lastClickTimeMillis = 0
                startInViewEmitter()
            }
            else -> {}
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        inViewEmitter?.setHasWindowFocus(hasFocus)
        if (hasFocus) {
            lastClickTimeMillis = 0
        }
    }

    fun setListener(listener: PFXAdWebViewListener) {
        this.listener = listener
    }

    /**
     * ユーザーExtras情報を設定する
     *
     * @param extras extid1 を含むMap
     */
    fun setUserExtras(extras: Map<String, String>) {
        // Only the extid1 key is read; when it is absent, the previous extId stays.
        extras["extid1"]?.let { e -> extId = e }
    }

    /**
     * Returning true keeps the WebView from loading the URL itself. Only ProfitX domain URLs
     * return false, so unknown URLs, empty URLs and exceptions are all swallowed.
     */
    override fun takeOverUrlLoading(
        context: Context, view: WebView?,
        url: String?
    ): Boolean {
        if (url == null || url.isEmpty()) {
            return true
        }
        try {
            // Bridge JS 呼出し 対応
            if (PFXURLUtil.isPfxAdBridge(url)) {
                // Ad clicks and external link opens share one throttle timestamp.
                if (isClickThrottled()) {
                    return true
                }
                if (listener != null) {
                    listener!!.onPfxAdClicked()
                }

                // Locks on the class, so bridge interactions are serialized across all instances
                // of this view.
                synchronized(
                    PFXResponsiveAdView::class.java
                ) {
                    val bridgeParams = PFXJSBridge.extractBridgeParams(url)
                    bridgeParams?.let {
                        PFXJSBridge.instance.interact(
                            bridgeParams,
                            context
                        )
                    }
                }
                return true
            }

            // 広告レンダリング完了通知対応
            if (PFXURLUtil.isPfxAdRendered(url)) {
                listener?.onPfxAdRendered()
                // Enables onInViewEvent, so viewport updates begin reaching the page from here on.
                isRendered = true
                hasAd = true
                return true
            }

            // 広告エラー 対応
            if (PFXURLUtil.isPfxAdError(url)) {
                val pfxError = PFXError.NO_AD
                listener?.onPfxError(pfxError.code, pfxError.message)
                hasAd = false
                return true
            }

            // 広告セットアップ 対応
            if (PFXURLUtil.isPfxAdSetup(url)) {
                // The page's setup signal is one of the two triggers for injecting the bridge
                // script; the other is load()'s worker thread.
                loadJSIfNeeded(view)
                return true
            }

            // ProfitXドメインはWebViewで読み込む
            if (PFXURLUtil.isPfxDomain(url)) {
                return false
            }

            // 広告在庫切れ 対応
            if (PFXURLUtil.isPfxAdUsedup(url)) {
                return true
            }

            // 外部アプリでURLを開く
            if (PFXURLUtil.canOpenUrl(url)) {
                if (isClickThrottled()) {
                    return true
                }
                listener?.onPfxPrMarkClicked()
                // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an
                // Activity.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
            LoggerBase.error(e.toString())
        }

        return true
    }

    companion object {
        private val logTag = PFXResponsiveAdView::class.java.simpleName

        /**
         * 広告表示用WebViewURL
         *
         * @param tagId
         * @return
         */
        internal fun adWebViewResourceEndPoint(tagId: String): String {
            LoggerBase.debug(
                "PFXResponsiveAdView#adWebViewResourceEndPoint(String) tagId:" + tagId
            )
            return when (PFXBuildConfigure.PFX_NATIVE_AD_ENV) {
                PFXBuildConfigure.PFXBuildEnv.DEV -> String.format(
                    "%s://%s/%s",
                    "https",
                    "s3-ap-northeast-1.amazonaws.com",
                    String.format(
                        "example-bucket/native_sdk/unit_test/tags/%s/pfx_webview.html", tagId
                    )
                )
                PFXBuildConfigure.PFXBuildEnv.STG -> String.format(
                    "%s://%s/%s",
                    "https",
                    "stg-cdn.adsdk.example",
                    String.format(
                        "tags/%s/pfx_webview.html", tagId
                    )
                )
                else -> String.format(
                    "%s://%s/%s",
                    "https",
                    "cdn.adsdk.example",
                    String.format(
                        "tags/%s/pfx_webview.html", tagId
                    )
                )
            }
        }

        /**
         * 広告表示用WebViewURL
         *
         * @param mediumId
         * @param pageId
         * @return
         */
        internal fun adWebViewResourceEndPoint(
            mediumId: String,
            pageId: String
        ): String {
            LoggerBase.debug(
                "PFXResponsiveAdView#adWebViewResourceEndPoint(String) mediumId:" + mediumId
                        + " pageId:" + pageId
            )
            return when (PFXBuildConfigure.PFX_NATIVE_AD_ENV) {
                PFXBuildConfigure.PFXBuildEnv.DEV -> String.format(
                    "%s://%s/%s",
                    "https",
                    "s3-ap-northeast-1.amazonaws.com",
                    String.format(
                        "example-bucket/native_sdk/unit_test/media/%s/pages/%s/pfx_webview.html",
                        mediumId, pageId
                    )
                )
                // In STG one fixed medium/page pair gets a "qa/" path prefix, and all others use
                // the normal media path.
                PFXBuildConfigure.PFXBuildEnv.STG -> {
                    String.format(
                        "%s://%s/%s",
                        "https",
                        "stg-cdn.adsdk.example",
                        if ("3752" == mediumId && "30927" == pageId) "qa/" + String.format(
                            "media/%s/pages/%s/pfx_webview.html",
                            mediumId,
                            pageId
                        ) else String.format(
                            "media/%s/pages/%s/pfx_webview.html",
                            mediumId,
                            pageId
                        )
                    )
                }
                else -> String.format(
                    "%s://%s/%s",
                    "https",
                    "cdn.adsdk.example",
                    String.format(
                        "media/%s/pages/%s/pfx_webview.html",
                        mediumId,
                        pageId
                    )
                )
            }
        }
    }

    /**
     * onPfxError and onPfxAdRendered must be implemented; the remaining callbacks default to doing
     * nothing.
     */
    interface PFXAdWebViewListener {

        /**
         * エラー発生時に通知されます。
         *
         * @param errorCode エラーコード
         * @param message   エラーメッセージ
         */
        fun onPfxError(errorCode: Int, message: String)

        /**
         * 広告のレンダリングが完了した場合に通知されます。
         *
         */
        fun onPfxAdRendered()

        /**
         * 広告がクリックされた場合に通知されます。
         *
         */
        fun onPfxAdClicked() {}

        /**
         * PRマークがクリックされた場合に通知されます。
         */
        fun onPfxPrMarkClicked() {}

        fun onPfxAdShow() {}

        fun onPfxAdUnloaded() {}
    }
}
