package com.elvivik.socialcloud.sdk.social.data.post.paging

import android.content.Context
import android.content.SharedPreferences

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.syvavia.ekosdk.internal.util.AppContext

import org.joda.time.DateTime

/**
 * Persists the `ForYou` feed cursor, the snapshot `expired_at` and the caught-up flag in
 * SharedPreferences, keyed per user.
 */
internal class ForYouFeedCursorStore {

    /**
     * @return `null` when never written or unparseable.
     */
    fun readExpiredAt(): DateTime? {
        val raw = prefs().getString(key(EXPIRED_AT_KEY), null) ?: return null
        // A corrupted value is treated the same as a missing one, not as an error.
        return runCatching { DateTime.parse(raw) }.getOrNull()
    }

    fun readNextCursor(): String? = prefs().getString(key(NEXT_CURSOR_KEY), null)

    /**
     * @return `false` when never written.
     */
    fun readCaughtUp(): Boolean = prefs().getBoolean(key(CAUGHT_UP_KEY), false)

    fun writeCaughtUp(caughtUp: Boolean) {
        prefs().edit().putBoolean(key(CAUGHT_UP_KEY), caughtUp).apply()
    }

    /**
     * @param nextCursor removed from the store when `null` or empty.
     * @param expiredAt  removed from the store when `null`.
     */
    fun write(nextCursor: String?, expiredAt: DateTime?) {
        // Both keys go through one editor, so the cursor and its expiry are applied together.
        val editor = prefs().edit()
        if (nextCursor.isNullOrEmpty()) {
            editor.remove(key(NEXT_CURSOR_KEY))
        } else {
            editor.putString(key(NEXT_CURSOR_KEY), nextCursor)
        }
        if (expiredAt == null) {
            editor.remove(key(EXPIRED_AT_KEY))
        } else {
            // Stored as DateTime.toString(), the ISO-8601 form that readExpiredAt parses back with
            // DateTime.parse.
            editor.putString(key(EXPIRED_AT_KEY), expiredAt.toString())
        }
        editor.apply()
    }

    /**
     * Removes the cursor, the expiry and the caught-up flag of the current user.
     */
    fun clear() {
        prefs().edit()
            .remove(key(NEXT_CURSOR_KEY))
            .remove(key(EXPIRED_AT_KEY))
            .remove(key(CAUGHT_UP_KEY))
            .apply()
    }

    /**
     * Looked up on each call so key() is also re-evaluated, letting a user switch pick up its own
     * namespace.
     */
    private fun prefs(): SharedPreferences =
        AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Namespaced by `AmityCoreClient.getUserId()`; an empty prefix is used when the user id
     * cannot be read.
     */
    private fun key(suffix: String): String {
        // A failing user-id lookup falls back to the default instead of throwing out of every read
        // and write. For example, user "u1" gives the key "u1:nextCursor".
        val userId = runCatching { AmityCoreClient.getUserId() }.getOrDefault("")
        return "$userId:$suffix"
    }

    companion object {
        private const val PREFS_NAME = "amity_for_you_feed_prefs"
        private const val NEXT_CURSOR_KEY = "nextCursor"
        private const val EXPIRED_AT_KEY = "expiredAt"
        private const val CAUGHT_UP_KEY = "caughtUp"
    }
}
