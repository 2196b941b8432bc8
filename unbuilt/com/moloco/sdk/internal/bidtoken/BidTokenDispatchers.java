/*
 * Holds the IO coroutine context taken from DispatcherProviders. It is fetched once in the static
 * initializer when the class loads, and every later read shares it.
 */
package com.moloco.sdk.internal.bidtoken;

import coroutines.CoroutineContext;

public abstract class BidTokenDispatchers {
   public static final CoroutineContext ioDispatcher;

   static {
      ioDispatcher = com.moloco.sdk.internal.scheduling.DispatcherProviders.getInstance().getIo();
   }

   public static final CoroutineContext getIoDispatcher() {
      return ioDispatcher;
   }
}
