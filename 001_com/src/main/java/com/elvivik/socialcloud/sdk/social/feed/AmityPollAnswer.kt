package com.elvivik.socialcloud.sdk.social.feed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One choice of a poll: its id, what it says, how many votes it has and whether the current user
 * chose it.
 */
@Parcelize
data class AmityPollAnswer(
    val id: String,
    val data: Data,
    val voteCount: Int,
    val isVotedByUser: Boolean,
) : Parcelable {

    /**
     * What a choice holds; apiKey is its data type on the server.
     */
    sealed class Data(val apiKey: String) : Parcelable {
        @Parcelize
        data class TEXT(val data: String) : Data("text")
    }
}
