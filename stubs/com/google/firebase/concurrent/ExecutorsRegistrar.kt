// Stand-in for the executors registrar of the Firebase SDK, served without these members.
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
