/*
 * Collects profile changes in a Gson JsonObject that the Builder fills one property at a time.
 * build() gives a deep copy to an AmityUserUpdate that cannot change, and update() sends it with
 * the user id through a new UserRepository.
 */
package com.elvivik.socialcloud.sdk.api.core.user.update

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

/**
 * An update of the current user's profile; only the fields set on the builder change.
 */
class AmityUserUpdate private constructor(
    private val userId: String,
    private val request: JsonObject
) {

    fun update(): Single<AmityUser> = UserRepository().updateUser(userId, request)

    class Builder(private val userId: String) {

        private val request = JsonObject()

        fun displayName(displayName: String): Builder = apply { request.addProperty("displayName", displayName) }

        fun description(description: String): Builder = apply { request.addProperty("description", description) }

        fun avatarCustomUrl(avatarCustomUrl: String): Builder = apply { request.addProperty("avatarCustomUrl", avatarCustomUrl) }

        // The deep copy keeps later edits to the caller's object out of the request.
        fun metadata(metadata: JsonObject): Builder = apply { request.add("metadata", metadata.deepCopy()) }

        // Because the request is copied, builder calls made after build leave the built update
        // unchanged.
        fun build(): AmityUserUpdate = AmityUserUpdate(userId, request.deepCopy())
    }
}
