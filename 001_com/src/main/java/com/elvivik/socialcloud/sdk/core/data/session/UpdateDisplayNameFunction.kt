/*
 * Used as an RxJava function over the fetched user, this sends a display name update only when the
 * user's current name differs from the one asked for. Otherwise it completes at once.
 */
package com.elvivik.socialcloud.sdk.core.data.session

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Gives the user the display name asked for at login, unless it already has it.
 */
class UpdateDisplayNameFunction(
    private val displayName: String,
    private val userId: String
) : Function<AmityUser, CompletableSource> {

    override fun apply(user: AmityUser): CompletableSource {
        // Kotlin == handles null, so a user with no display name never matches the non-null name
        // asked for and gets updated.
        if (user.getDisplayName() == displayName) {
            return Completable.complete()
        }
        // Only displayName goes into the request body; no other user field is sent.
        val request = JsonObject().apply { addProperty("displayName", displayName) }
        // The updated user is dropped; only completion or the error reaches the caller.
        return UserRepository().updateUser(userId, request).ignoreElement()
    }
}
