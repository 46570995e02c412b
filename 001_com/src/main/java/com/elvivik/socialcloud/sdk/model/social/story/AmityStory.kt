package com.elvivik.socialcloud.sdk.model.social.story

import org.joda.time.DateTime

/**
 * A story posted on a community's or a user's story target, shown until it expires.
 */
class AmityStory internal constructor(
    private val storyId: String,
    private val state: State,
    private val targetType: String,
    private val targetId: String,
    private val expiresAt: DateTime?,
) {

    fun getStoryId(): String = storyId

    fun getState(): State = state

    fun getTargetType(): String = targetType

    fun getTargetId(): String = targetId

    fun getExpiresAt(): DateTime? = expiresAt

    /** Where a story stands between this device and the server; SYNCED once the server has it. */
    enum class State(val apiKey: String) {
        SYNCING("syncing"),
        SYNCED("synced"),
        FAILED("failed");

        companion object {
            fun enumOf(value: String?): State = values().find { it.apiKey == value } ?: SYNCED
        }
    }
}
