/*
 * Links a comment list query to both the server and the local cache. The base mediator asks for a
 * first page or a token page and persists the response. It then turns the response into a query
 * token holding page tokens and approved comment ids. A reactor stream supplies live comments, and
 * only approved ones join the list. The sort option decides which end the first page reads from
 * and which server token counts as next.
 */
package com.syvavia.ekosdk.internal.repository.comment

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentDataTypeFilter
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentQueryPersister
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRemoteDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest.CommentQueryAttachmentFilter
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest.CommentQueryRequestOptions
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.CommentKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import com.syvavia.ekosdk.internal.usecase.comment.CommentReactorUseCase

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * The key creator receives most parameters to identify this query's cached stream.
 * isFilterByParentId is sent only with server requests.
 */
class CommentMediator(val referenceId: String,
                      val referenceType: String,
                      val isFilterByParentId: Boolean,
                      val parentId: String?,
                      val isDeleted: Boolean?,
                      val sortOption: AmityCommentSortOption,
                      val dataTypeFilter: AmityCommentDataTypeFilter?)
    : DynamicQueryStreamMediator<CommentEntity, EkoCommentAndUserListDto, AmityComment>(
    AmityNonce.COMMENT_LIST,
    CommentKeyCreator(referenceId, referenceType, parentId, isDeleted, sortOption, dataTypeFilter)) {

    /**
     * Holds the server-side form of dataTypeFilter. It stays null when no filter is given, so
     * requests then carry no attachment filter.
     */
    private var requestAttachmentFilter: CommentQueryAttachmentFilter? = null

    init {
        dataTypeFilter?.let {
            // Each data type is mapped to its apiKey and the filter's matchType is kept. For
            // example, two types give a list of two keys.
            requestAttachmentFilter = CommentQueryAttachmentFilter(it.dataTypes.map { type ->
                type.apiKey
            },
                    it.matchType)
        }
    }

    override fun provideReactorPublisher(): Flowable<AmityComment> {
        return CommentReactorUseCase()
                .execute(referenceId, referenceType, parentId, isDeleted, dynamicQueryStreamKeyCreator, AmityNonce.COMMENT_LIST)
                .toRx2()
    }

    /**
     * Reactor events for comments that are not approved, such as pending ones, do not add ids to
     * the list.
     */
    override fun shouldInsertReactorId(reactorObject: AmityComment): Boolean {
        return reactorObject.approvalStatus == AmityCommentApprovalStatus.APPROVED
    }

    override fun getFirstPageRequest(pageSize: Int) : Single<EkoCommentAndUserListDto> {
       // FIRST_CREATED reads from the oldest end with limitFirst. Any other sort reads from the
       // newest end with limitLast.
       val requestOption = if (sortOption == AmityCommentSortOption.FIRST_CREATED) {
           CommentQueryRequestOptions(limitFirst = pageSize, type = "scrollable")
       } else {
           CommentQueryRequestOptions(limitLast = pageSize, type = "scrollable")
       }
        return getRequest(requestOption)
    }

    override fun getFetchByTokenRequest(token: String): Single<EkoCommentAndUserListDto> {
        // Later pages need only the token. The filters come again from the mediator's fields in
        // getRequest.
        return getRequest(CommentQueryRequestOptions(type = "scrollable", lastPageToken = token))
    }

    override fun persistResponse(dto: EkoCommentAndUserListDto): Completable  {
        return CommentQueryPersister().persist(dto).toRx2()
    }

    override fun convertResponseToQueryToken(dto: EkoCommentAndUserListDto): QueryStreamQueryToken  {
        val isFirstCreated = sortOption == AmityCommentSortOption.FIRST_CREATED
        // With any sort other than FIRST_CREATED the list runs from the newest, so the server's
        // next and previous tokens are swapped. A null comment list gives no matched ids.
        return DynamicQueryStreamQueryToken(
            keyCreator = dynamicQueryStreamKeyCreator,
            nextToken = if (isFirstCreated) dto.token.next else dto.token.previous,
            prevToken = if (isFirstCreated) dto.token.previous else dto.token.next,
            matchedIds = dto.comments?.filter { AmityCommentApprovalStatus.enumOf(it.approvalStatus) == AmityCommentApprovalStatus.APPROVED }?.map { it.commentId } ?: emptyList()
        )
    }

    private fun getRequest(options: CommentQueryRequestOptions): Single<EkoCommentAndUserListDto>  {
        // A new remote store is made on each call. Every request carries the same reference,
        // parent, deleted and attachment filters.
        val store = CommentRemoteDataStore()

        return store.getComments(CommentQueryRequest(
                referenceId,
                referenceType,
                isFilterByParentId,
                parentId, isDeleted,
         options = options,
                attachmentFilter = requestAttachmentFilter
        )).toRx2()
    }


}
