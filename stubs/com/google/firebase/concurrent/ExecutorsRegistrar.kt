// Stand-in for the SDK's executors registrar, which is not served here.
package com.google.firebase.concurrent

import inject.CachedProvider
import java.util.concurrent.Executors

/** Three distinct scheduled executors, each made once on its first get(). */
object ExecutorsRegistrar {
    @JvmField
    val a = CachedProvider { Executors.newScheduledThreadPool(2) }

    @JvmField
    val b = CachedProvider { Executors.newSingleThreadScheduledExecutor() }

    @JvmField
    val c = CachedProvider { Executors.newScheduledThreadPool(4) }
}
