package com.elvivik.socialcloud.sdk.core.session

import java.util.concurrent.atomic.AtomicInteger

/**
 * Marks the time while the user database is being wiped at the end of a session.
 */
object SessionDatabaseClear {

    private val running = AtomicInteger(0)

    fun begin() {
        running.incrementAndGet()
    }

    fun end() {
        running.updateAndGet { if (it > 0) it - 1 else 0 }
    }

    fun isClearing(): Boolean = running.get() > 0
}
