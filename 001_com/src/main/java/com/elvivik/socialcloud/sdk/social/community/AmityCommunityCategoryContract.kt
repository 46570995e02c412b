/*
 * Declares the read-only accessors of a community category; the avatar, metadata and timestamps
 * may be null, while the id, name and deletion flag are always returned.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.google.gson.JsonObject
import org.joda.time.DateTime

interface AmityCommunityCategoryContract {
    fun getCategoryId(): String
    fun getName(): String
    fun getAvatar(): AmityImage?
    fun getMetadata(): JsonObject?
    fun isDeleted(): Boolean
    fun getCreatedAt(): DateTime?
    fun getUpdatedAt(): DateTime?
}
