/*
 * Every method here is a thin remote call for comments. It first gets a CommentApi from
 * AmityHttpClient as a Single, then flatMaps into the matching CommentApi method, so a failure in
 * either step reaches the subscriber. The class keeps no state, and each call stands alone, with
 * no required order. Only create and update pack their arguments into a request object first; the
 * rest pass ids and parameters through unchanged.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.elvivik.socialcloud.sdk.model.core.link.AmityLink
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentCreateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentDeclineRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

/**
 * Holds no fields, so any instance behaves the same as another.
 */
class CommentRemoteDataStore {

    fun createComment(
        referenceType: String,
        referenceId: String,
        parentId: String?,
        commentId: String?,
        data: JsonObject?,
        attachments: JsonArray?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        links: List<AmityLink>? = null
    ): Single<EkoCommentAndUserListDto> {
        // Arguments follow CommentCreateRequest's constructor order, not this method's: commentId
        // moves ahead of referenceType. Several of these are Strings, so a reorder on either side
        // would swap values silently.
        val request = CommentCreateRequest(
            commentId,
            referenceType,
            referenceId,
            parentId,
            data,
            attachments,
            metadata,
            mentionees,
            links
        )
        // The request is built once, when the method is called, so re-subscribing the returned
        // Single reuses that same request object.
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.createComment(request)
            }
    }

    fun updateComment(
        commentId: String,
        data: JsonObject?,
        attachments: JsonArray?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        links: List<AmityLink>? = null
    ): Single<EkoCommentAndUserListDto> {
        // commentId goes into the request body here and is also passed as the separate first
        // argument to updateComment below.
        val request = CommentUpdateRequest(
            commentId,
            data,
            attachments,
            metadata,
            mentionees,
            links
        )
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.updateComment(commentId, request)
            }
    }

    /**
     * hardDelete is forwarded unchanged, and the result is a deletion DTO rather than the
     * comment-and-user list the other calls return.
     */
    fun deleteComment(
        commentId: String,
        hardDelete: Boolean
    ): Single<EkoDeletionDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.deleteComment(commentId, hardDelete)
            }
    }

    fun queryComments(request: CommentQueryRequest): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.queryComments(request)
            }
    }

    fun flagComment(
        commentId: String,
        reason: FlagContentRequest
    ): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.flagComment(commentId, reason)
            }
    }

    fun unflagComment(commentId: String): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.unflagComment(commentId)
            }
    }

    fun approveComment(commentId: String): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.approveComment(commentId)
            }
    }

    /**
     * A null reason is still wrapped in a CommentDeclineRequest, so a request object is always
     * sent.
     */
    fun declineComment(commentId: String, reason: String?): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.declineComment(commentId, CommentDeclineRequest(reason))
            }
    }

    /**
     * Only communityId is required. The six other values are forwarded by position in this same
     * order, and five are Strings, so order must match the CommentApi signature.
     */
    fun getCommentReviewQueue(
        communityId: String, postId: String?, startDate: String?,
        endDate: String?, timeZone: String?, limit: Int?,
        token: String?
    ): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.getCommentReviewQueue(
                    communityId, postId, startDate, endDate,
                    timeZone, limit, token
                )
            }
    }

    /**
     * Returns the raw JsonObject unparsed, and the caller reads the flag state from it.
     */
    fun isFlaggedByMe(commentId: String): Single<JsonObject> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.isFlaggedByMe(commentId)
            }
    }

    /**
     * Takes the same request type and returns the same type as queryComments, but calls a
     * different CommentApi method.
     */
    fun getComments(request: CommentQueryRequest): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.getComments(request)
            }
    }

    /**
     * The id list is forwarded as given, and an empty list is not checked here.
     */
    fun getCommentByIds(commentIds: List<String>): Single<EkoCommentAndUserListDto> {
        return AmityHttpClient.get(CommentApi::class)
            .flatMap { api: CommentApi ->
                api.getCommentByIds(commentIds)
            }
    }
}
