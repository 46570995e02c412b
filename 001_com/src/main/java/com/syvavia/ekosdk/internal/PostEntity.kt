/*
 * Maps one post to a Room row in the "post" table, keyed by postId, with plain mutable fields
 * holding ids, counters, JSON payloads and tag lists. getId exposes the same postId that Room uses
 * as the key. equals and hashCode both go through Guava's Objects over one shared field list, so
 * equal entities always hash alike. internalToString fills the helper that the EkoObject base
 * class passes in, then lets the base class build the final string.
 */
package com.syvavia.ekosdk.internal

import androidx.annotation.NonNull
import androidx.room.Entity

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionMap
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.api.dto.ProductTagDto
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * The primary key is the postId column, the same value that getId returns.
 */
@Entity(
        tableName = "post",
        primaryKeys = ["postId"]
)
class PostEntity : EkoObject() {

    /**
     * A new instance gets a freshly generated ObjectId in hex form as its key, so an entity built
     * locally has a postId before any other value is set.
     */
    @NonNull
    var postId = ObjectId.get().toHexString()

    @NonNull
    var mid = ""

    @NonNull
    var path = ""

    var parentPostId: String? = null

    @NonNull
    var postedUserId = ""

    var sharedUserId: String? = null

    var metadata: JsonObject? = null

    var sharedCount = 0

    /**
     * Starts as a new AmityReactionMap rather than null, so the field is never null unless it is
     * reassigned.
     */
    var reactions = AmityReactionMap()

    var reactionCount = 0

    var commentCount = 0

    var localCommentCount = 0

    var pendingAuthoredCommentCount = 0

    var flagCount = 0

    @NonNull
    var structureType = ""

    var editedAt: DateTime? = null

    var isDeleted = false

    @NonNull
    var targetType = ""

    @NonNull
    var targetId = ""

    @NonNull
    var postDataType = ""

    var data: JsonObject? = null

    var childPostIds = listOf<String>()

    /**
     * Stored as the apiKey string of the enum, not the enum itself, and defaults to PUBLISHED's
     * key.
     */
    @NonNull
    var feedType = AmityFeedType.PUBLISHED.apiKey

    var mentionees = listOf<EkoMentioneesDto>()

    var impression = 0

    var reach = 0

    var hashtags = listOf<String>()

    var tags = listOf<String>()

    var pii: JsonArray? = null

    var links: JsonArray? = null

    /**
     * Defaults to an empty list, like the other list fields, so callers can iterate without a null
     * check.
     */
    var productTags : List<ProductTagDto> = listOf()

    var pinnedProductId: String? = null

    var eventId: String? = null

    /**
     * Returns postId, so the EkoObject identity and the Room primary key are always the same
     * value.
     */
    override fun getId(): String {
        return postId
    }

    /**
     * Returns false for null and true for the same instance; otherwise the other object must be a
     * PostEntity with every listed field equal under Objects.equal. structureType, postDataType
     * and eventId are not compared, so two posts that differ only in those fields count as equal.
     * The Gson JsonObject and JsonArray fields compare by content, not by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        return other is PostEntity
                && Objects.equal(postId, other.postId)
                && Objects.equal(mid, other.mid)
                && Objects.equal(path, other.path)
                && Objects.equal(parentPostId, other.parentPostId)
                && Objects.equal(postedUserId, other.postedUserId)
                && Objects.equal(sharedUserId, other.sharedUserId)
                && Objects.equal(metadata, other.metadata)
                && Objects.equal(sharedCount, other.sharedCount)
                && Objects.equal(reactions, other.reactions)
                && Objects.equal(reactionCount, other.reactionCount)
                && Objects.equal(commentCount, other.commentCount)
                && Objects.equal(localCommentCount, other.localCommentCount)
                && Objects.equal(pendingAuthoredCommentCount, other.pendingAuthoredCommentCount)
                && Objects.equal(flagCount, other.flagCount)
                && Objects.equal(editedAt, other.editedAt)
                && Objects.equal(isDeleted, other.isDeleted)
                && Objects.equal(targetType, other.targetType)
                && Objects.equal(targetId, other.targetId)
                && Objects.equal(data, other.data)
                && Objects.equal(childPostIds, other.childPostIds)
                && Objects.equal(feedType, other.feedType)
                && Objects.equal(mentionees, other.mentionees)
                && Objects.equal(impression, other.impression)
                && Objects.equal(reach, other.reach)
                && Objects.equal(hashtags, other.hashtags)
                && Objects.equal(tags, other.tags)
                && Objects.equal(pii, other.pii)
                && Objects.equal(links, other.links)
                && Objects.equal(productTags, other.productTags)
                && Objects.equal(pinnedProductId, other.pinnedProductId)
    }

    /**
     * Hashes the same fields, in the same order, that equals compares, which keeps the equals and
     * hashCode contract. Changing either list means changing the other.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(postId,
                mid,
                path,
                parentPostId,
                postedUserId,
                sharedUserId,
                metadata,
                sharedCount,
                reactions,
                reactionCount,
                commentCount,
                localCommentCount,
                pendingAuthoredCommentCount,
                flagCount,
                editedAt,
                isDeleted,
                targetType,
                targetId,
                data,
                childPostIds,
                feedType,
                mentionees,
                impression,
                reach,
                hashtags,
                tags,
                pii,
                links,
                productTags,
                pinnedProductId)
    }

    /**
     * A null helper is skipped by the safe call, and the base class still runs. tags,
     * structureType, postDataType and eventId are not written, so they never show up in the text.
     */
    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        toStringHelper?.apply {
            add("postId", postId)
            add("mid", mid)
            add("path", path)
            add("parentPostId", parentPostId)
            add("postedUserId", postedUserId)
            add("sharedUserId", sharedUserId)
            add("metadata", metadata)
            add("sharedCount", sharedCount)
            add("reactions", reactions)
            add("reactionCount", reactionCount)
            add("commentCount", commentCount)
            add("localCommentCount", localCommentCount)
            add("pendingAuthoredCommentCount", pendingAuthoredCommentCount)
            add("flagCount", flagCount)
            add("editedAt", editedAt)
            add("isDeleted", isDeleted)
            add("targetType", targetType)
            add("targetId", targetId)
            add("data", data)
            add("childPostIds", childPostIds)
            add("feedType", feedType)
            add("mentionees", mentionees)
            add("impression", impression)
            add("reach", reach)
            add("hashtags", hashtags)
            add("pii", pii)
            add("links", links)
            add("productTags",productTags)
            add("pinnedProductId",pinnedProductId)

        }

        // The base class turns the filled helper into the returned string.
        return super.internalToString(toStringHelper)
    }
}
