/*
 * Holds the data of a poll post as an immutable Parcelable record that can be passed between
 * Android components. Two sealed types, AnswerType and Status, turn the plain string keys used by
 * the API into fixed singleton cases. Each has a fromApiKey lookup that sends any unrecognised
 * string to UNKNOWN instead of failing. Nothing here derives status from closedAt, so the two
 * fields are set independently by whoever builds the object.
 */
package com.elvivik.socialcloud.sdk.social.feed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

/**
 * A poll object represents data in a poll post.
 */
@Parcelize
data class AmityPoll(

        /**
         * The unique ID of the poll.
         *
         * @return a unique [String] ID of the poll.
         */
        val pollId: String,

        /**
         * The ID of user who created the poll.
         *
         * @return [String] an ID of user who created the poll.
         */
        val userId: String,

        /**
         * The question of the poll.
         *
         * @return [String] question of the poll represents in a post.
         */
        val question: String,

        /**
         * The list of choices of the poll.
         *
         * @return [List] of [AmityPollAnswer] that the poll has.
         */
        val answers: List<AmityPollAnswer>,

        /**
         * The type of the poll.
         *
         * @return a [AmityPoll.AnswerType] of the poll.
         */
        val answerType: AnswerType,

        /**
         * The status of the poll.
         *
         * @return a [Status] of the poll.
         */
        val status: Status,

        /**
         * The deadline of the poll.
         *
         * @return a [DateTime] representing the deadline of the poll.
         */
        val closedAt: DateTime,

        /**
         * The value indicating whether the poll has been deleted.
         *
         * @return `true` if the poll has been deleted, otherwise `false`.
         */
        val isDeleted: Boolean,

        /**
         * The value indicating whether current user has voted on the poll.
         *
         * @return `true` if the current user has voted on the poll, otherwise `false`.
         */
        val isVoted: Boolean,

        /**
         * The [DateTime] when the poll was created.
         *
         * @return a [DateTime] when the poll was created.
         */
        val createdAt: DateTime,

        /**
         * The [DateTime] when the poll was last updated.
         *
         * @return a [DateTime] when the poll was last updated.
         */
        val updatedAt: DateTime) : Parcelable {

    /**
     * Each case carries the exact string key used by the API, and each case is a singleton object,
     * so callers can compare answer types with a when expression or by identity.
     */
    sealed class AnswerType(val apiKey: String) : Parcelable {
        @Parcelize
        object SINGLE : AnswerType("single")

        @Parcelize
        object MULTIPLE : AnswerType("multiple")

        @Parcelize
        object UNKNOWN : AnswerType("unknown")

        companion object {
            /**
             * Matching is exact and case-sensitive. For example, "multiple" gives MULTIPLE, but
             * "Multiple", an empty string or "unknown" all fall through to UNKNOWN. The lookup
             * never throws.
             */
            fun fromApiKey(apiKey: String): AnswerType {
                return when (apiKey) {
                    // The branch keys are read from the case objects themselves, so changing a
                    // case's apiKey also changes what this lookup matches.
                    SINGLE.apiKey -> SINGLE
                    MULTIPLE.apiKey -> MULTIPLE
                    else -> UNKNOWN
                }
            }
        }
    }

    /**
     * Status follows the same pattern as AnswerType, mapping API strings to singleton cases.
     */
    sealed class Status(val apiKey: String) : Parcelable {
        @Parcelize
        object OPEN : Status("open")

        @Parcelize
        object CLOSED : Status("closed")

        @Parcelize
        object UNKNOWN : Status("unknown")

        companion object {
            /**
             * For example, "closed" gives CLOSED, while any other string, including "CLOSED",
             * gives UNKNOWN.
             */
            fun fromApiKey(apiKey: String): Status {
                return when (apiKey) {
                    OPEN.apiKey -> OPEN
                    CLOSED.apiKey -> CLOSED
                    else -> UNKNOWN
                }
            }
        }
    }
}
