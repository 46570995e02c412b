/*
 * Pages through a community's comment review queue for the dynamic query stream mediator it
 * extends. The five constructor filters go to both the key creator and every remote request, so
 * one mediator serves one filter set. Each response is saved through CommentQueryPersister, then
 * turned into a query token that holds the page cursors and the IDs of pending comments.
 */
package com.syvavia.ekosdk.internal.repository.comment

import co.amity.rxbridge.toRx2
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentQueryPersister
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRemoteDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.data.AmityNonce
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.CommentReviewQueueKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

class CommentReviewQueueMediator(
    private val communityId: String,
    private val postId: String?,
    private val startDate: String?,
    private val endDate: String?,
    private val timeZone: String?
) :
    DynamicQueryStreamMediator<CommentEntity, EkoCommentAndUserListDto, AmityComment>(
        AmityNonce.COMMENT_REVIEW_QUEUE,
        dynamicQueryStreamKeyCreator = CommentReviewQueueKeyCreator(communityId, postId, startDate, endDate, timeZone)
    ) {

    override fun getFirstPageRequest(pageSize: Int): Single<EkoCommentAndUserListDto> {
        return getRequest(limit = pageSize, token = null)
    }

    /**
     * Later pages send only the cursor and leave limit null, so the page size is set by the first
     * request alone.
     */
    override fun getFetchByTokenRequest(token: String): Single<EkoCommentAndUserListDto> {
        return getRequest(limit = null, token = token)
    }

    override fun persistResponse(dto: EkoCommentAndUserListDto): Completable {
        return CommentQueryPersister().persist(dto).toRx2()
    }

    /**
     * The token keeps the next and previous cursors plus the IDs of only those comments whose
     * approvalStatus maps to PENDING; a page of three comments with one approved yields two IDs.
     */
    override fun convertResponseToQueryToken(dto: EkoCommentAndUserListDto): QueryStreamQueryToken {
        return DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator, dto.token.next, dto.token.previous, dto
                .comments.filter {
                AmityCommentApprovalStatus.enumOf(it.approvalStatus) == AmityCommentApprovalStatus.PENDING
            }.map {
                it.commentId
            })
    }

    /**
     * Returns a stream that completes at once without emitting any comment.
     */
    override fun provideReactorPublisher(): Flowable<AmityComment> {
        return Flowable.empty()
    }

    /**
     * A new CommentRemoteDataStore is made for each call, and its result is bridged to an RxJava 2
     * Single, the type these overrides return.
     */
    private fun getRequest(limit: Int?, token: String?): Single<EkoCommentAndUserListDto> {
        return CommentRemoteDataStore().getCommentReviewQueue(
            communityId = communityId,
            postId = postId,
            startDate = startDate,
            endDate = endDate,
            timeZone = timeZone,
            limit = limit,
            token = token
        ).toRx2()
    }
}
