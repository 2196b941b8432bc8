/*
 * Declares request lifecycle callbacks (start, progress, cancel, error, decode, size, transform,
 * bitmap and value events) and a shared no-op implementation. noOp forwards every callback to a
 * static method of RequestListenerAdapter, and each of those has an empty body, so noOp ignores
 * all events. ListenerFactory.defaultFactory hands out that same noOp for any Request. Provider
 * and ListenerFactory.Holder are bare singletons with private constructors.
 */
package request.listener;

import fetch.FetchResult;
import fetch.Fetcher;

import android.graphics.Bitmap;

import decode.DecodeResult;
import decode.Decoder;
import request.CacheParams;
import request.ErrorResult;
import request.Request;
import request.RequestProgress;
import size.Size;
import transition.TransitionTarget;

public interface RequestListener extends Request.Listener {

    /**
     * Interface fields are implicitly public static final, so provider and noOp are single shared
     * constants reachable from any implementation.
     */
    RequestListener.Provider provider = RequestListener.Provider.INSTANCE;

    /**
     * Anonymous implementation created once; it keeps no state and every adapter it calls is
     * empty, so one instance can serve any number of requests.
     */
    RequestListener noOp = new RequestListener() {
        @Override
        public void onError(Request request, ErrorResult error) {
            // Each override passes itself as the listener argument, which the adapter ignores.
            // Changing noOp's behaviour means editing the static adapter methods, since static
            // methods cannot be overridden.
            RequestListener.RequestListenerAdapter.onError(this, request, error);
        }
        @Override
        public void onStarted(Request request) {
            RequestListener.RequestListenerAdapter.onStarted(this, request);
        }
        @Override
        public void onCancelled(Request request) {
            RequestListener.RequestListenerAdapter.onCancelled(this, request);
        }
        @Override
        public void onProgress(Request request, RequestProgress progress) {
            RequestListener.RequestListenerAdapter.onProgress(this, request, progress);
        }

        @Override
        public void onResultReady(Request request, Fetcher key, CacheParams options, FetchResult result) {
            RequestListener.RequestListenerAdapter.onResultReady(this, request, key, options, result);
        }
        @Override
        public void onPrepared(Request request, Decoder dataSource, CacheParams size, DecodeResult options) {
            RequestListener.RequestListenerAdapter.onPrepared(this, request, dataSource, size, options);
        }
        @Override
        public void onSizeKnown(Request request, Size size) {
            RequestListener.RequestListenerAdapter.onSizeKnown(this, request, size);
        }
        @Override
        public void onTransformed(Request request, TransitionTarget key) {
            RequestListener.RequestListenerAdapter.onTransformed(this, request, key);
        }
        @Override
        public void onValueSet(Request request, Object value) {
            RequestListener.RequestListenerAdapter.onValueSet(this, request, value);
        }
        @Override
        public void onFinished(Request request) {
            RequestListener.RequestListenerAdapter.onFinished(this, request);
        }
        @Override
        public void onBitmapReady(Request request, Bitmap bitmap) {
            RequestListener.RequestListenerAdapter.onBitmapReady(this, request, bitmap);
        }
        @Override
        public void onTagChanged(Request request, String tag) {
            RequestListener.RequestListenerAdapter.onTagChanged(this, request, tag);
        }
        @Override
        public void onTransformReady(Request request, TransitionTarget drawable) {
            RequestListener.RequestListenerAdapter.onTransformReady(this, request, drawable);
        }
        @Override
        public void onBitmapLoaded(Request request, Bitmap bitmap) {
            RequestListener.RequestListenerAdapter.onBitmapLoaded(this, request, bitmap);
        }
        @Override
        public void onStateChanged(Request request, Fetcher state, CacheParams config) {
            RequestListener.RequestListenerAdapter.onStateChanged(this, request, state, config);
        }
        @Override
        public void onLoaded(Request request, Decoder dataSource, CacheParams time) {
            RequestListener.RequestListenerAdapter.onLoaded(this, request, dataSource, time);
        }
        @Override
        public void onValueChanged(Request request, Object value) {
            RequestListener.RequestListenerAdapter.onValueChanged(this, request, value);
        }
        @Override
        public void onObjectReady(Request request, Object result) {
            RequestListener.RequestListenerAdapter.onObjectReady(this, request, result);
        }
    };

    @Override
    void onError(Request request, ErrorResult error);

    @Override
    void onStarted(Request request);

    @Override
    void onCancelled(Request request);

    @Override
    void onProgress(Request request, RequestProgress progress);

    /**
     * None of the callbacks declared in this interface has a default body, so a new implementation
     * must supply all of them; noOp shows the minimal form.
     */
    void onPrepared(Request request, Decoder dataSource, CacheParams size, DecodeResult options);

    void onResultReady(Request request, Fetcher key, CacheParams options, FetchResult result);

    void onSizeKnown(Request request, Size size);
    void onTransformed(Request request, TransitionTarget key);

    void onValueSet(Request request, Object value);

    void onFinished(Request request);

    void onBitmapReady(Request request, Bitmap bitmap);
    void onTagChanged(Request request, String tag);

    void onTransformReady(Request request, TransitionTarget drawable);

    void onBitmapLoaded(Request request, Bitmap bitmap);

    void onStateChanged(Request request, Fetcher state, CacheParams config); void onLoaded(Request request, Decoder dataSource, CacheParams time);

    void onValueChanged(Request request, Object value); void onObjectReady(Request request, Object result);

    /**
     * Creates the RequestListener to attach to a given Request. As a single-method interface, it
     * can be satisfied by a lambda or a method reference.
     */
    interface ListenerFactory {
        ListenerFactory.Holder holder = ListenerFactory.Holder.INSTANCE;

        /**
         * A method reference to DefaultListenerFactory.get, which ignores the request and returns
         * noOp, so requests built with the default factory notify no one.
         */
        ListenerFactory defaultFactory = ListenerFactory.DefaultListenerFactory::get;

        RequestListener create(Request request);

        /**
         * Singleton with a private constructor and no members beyond INSTANCE; the holder field
         * above is that instance.
         */
        final class Holder {
            static final ListenerFactory.Holder INSTANCE = new ListenerFactory.Holder();

            private Holder() {
            }
        }

        abstract class DefaultListenerFactory {
            /**
             * Ignores its argument, so every request, null included, receives the same noOp
             * listener.
             */
            private static RequestListener defaultListener(Request request) {
                return noOp;
            }
            /**
             * Public entry point that defaultFactory refers to. The class is abstract and has only
             * static members, so it cannot be instantiated directly.
             */
            public static final RequestListener get(Request request) {
                return defaultListener(request);
            }
        }
    }

    /**
     * Like ListenerFactory.Holder, a member-less singleton whose only instance is exposed as the
     * provider field.
     */
    final class Provider {
        static final RequestListener.Provider INSTANCE = new RequestListener.Provider();

        private Provider() {
        }
    }

    /**
     * Static no-op bodies shared by noOp. As static methods they cannot be overridden, and since
     * nothing in them reads their arguments, null values pass through without effect.
     */
    abstract class RequestListenerAdapter {

        public static void onPrepared(RequestListener listener, Request request, Decoder dataSource, CacheParams size, DecodeResult options) {
        }

        public static void onLoaded(RequestListener listener, Request request, Decoder dataSource, CacheParams time) {
        }

        public static void onResultReady(RequestListener listener, Request request, Fetcher t, CacheParams v, FetchResult extra) {
        }

        public static void onStateChanged(RequestListener listener, Request request, Fetcher state, CacheParams config) {
        }
        public static void onTagChanged(RequestListener listener, Request request, String s) {
        }
        public static void onObjectReady(RequestListener listener, Request request, Object extra) {
        }
        public static void onValueSet(RequestListener listener, Request request, Object value) {
        }
        public static void onValueChanged(RequestListener listener, Request request, Object value) {
        }
        public static void onFinished(RequestListener listener, Request request) {
        }
        /**
         * onError is also empty, so with the default listener a failed request's ErrorResult goes
         * nowhere through this channel.
         */
        public static void onError(RequestListener listener, Request request, ErrorResult error) {
        }
        public static void onStarted(RequestListener listener, Request request) {
        }
        public static void onCancelled(RequestListener listener, Request request) {
        }
        public static void onProgress(RequestListener listener, Request request, RequestProgress progress) {
        }
        public static void onSizeKnown(RequestListener listener, Request request, Size size) {
        }
        public static void onBitmapReady(RequestListener listener, Request request, Bitmap bitmap) {
        }

        public static void onBitmapLoaded(RequestListener listener, Request request, Bitmap bitmap) {
        }

        public static void onTransformReady(RequestListener listener, Request request, TransitionTarget result) {
        }
        public static void onTransformed(RequestListener listener, Request request, TransitionTarget drawable) {
        }

    }

}
