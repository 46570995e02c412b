package com.elvivik.socialcloud.sdk.social.data.post

import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.elvivik.socialcloud.sdk.social.data.post.engine.PostCommentCountEngine
import com.elvivik.socialcloud.sdk.social.data.post.engine.ResetTask
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto
import com.syvavia.ekosdk.internal.api.mapper.EkoPostMapper
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class PostLocalDataStore {

    private val postDao get() = UserDatabase.get().postDao()

    /**
     * Keeps the newer of the stored and the incoming copy of each post (read and written in one
     * transaction, so that an older answer saved at the same time never wins), then gives the comment
     * count engine each post's server count from the createdAt of its latest comment on (the post's
     * own createdAt when it has none).
     */
    fun savePosts(posts: List<EkoPostDto>, comments: List<EkoCommentDto> = emptyList()): Completable = Completable.fromAction {
        if (posts.isEmpty()) return@fromAction
        val mapper = EkoPostMapper.mAPPER
        val entities = UserDatabase.get().runInTransaction<List<PostEntity>> {
            val stored = postDao.getByIdsNow(posts.map { it.postId }).associateBy { it.postId }
            posts.map { dto ->
                val entity = mapper.map(dto).apply {
                    hashtags = dto.hashtags ?: listOf()
                    tags = dto.tags ?: listOf()
                    localCommentCount = dto.commentsCount
                }
                stored[dto.postId]?.let { mapper.update(it, entity) } ?: entity
            }.also { postDao.insert(it) }
        }
        posts.forEach { dto -> dto.myReactions?.let { ReactionRepository().saveMyReactions(AmityReactionReferenceType.POST, dto.postId, it) } }
        entities.filter { it.parentPostId == null }.forEach { post ->
            val latest = comments.filter { it.referenceId == post.postId }.mapNotNull { it.createdAt }.maxOrNull()
            PostCommentCountEngine.queueCommentChangeTask(
                ResetTask(post.postId, latest ?: post.createdAt ?: DateTime(0), post.commentCount)
            )
        }
    }

    fun observePost(postId: String): Flowable<PostEntity> = RxJavaBridge.toV3Flowable(postDao.getById(postId))

    fun getPost(postId: String): PostEntity? = postDao.getByIdNow(postId)

    /** The stored posts of [postIds], in that order. */
    fun getPosts(postIds: List<String>): List<PostEntity> {
        val byId = postDao.getByIdsNow(postIds).associateBy { it.postId }
        return postIds.mapNotNull { byId[it] }
    }

    fun updateFeedType(postId: String, feedType: String): Completable =
        Completable.fromAction { postDao.updateFeedType(postId, feedType) }

    fun deletePost(postId: String, hardDelete: Boolean): Completable = Completable.fromAction {
        if (hardDelete) postDao.hardDelete(postId) else postDao.softDelete(postId)
    }

    fun notifyPost(postId: String) = postDao.notifyPost(postId)

    /**
     * The most recently stored post that matches [keyCreator]'s filter but is not among the query's
     * fetched ids, and that came in after this call.
     */
    fun getLatestPost(keyCreator: QueryStreamKeyCreator, nonce: Int): Flowable<PostEntity> = Flowable.defer {
        val filter = keyCreator.optionalFilterQuery()?.let { " and ($it)" } ?: ""
        val sql = "SELECT post.* FROM post WHERE post.updatedAt > ?$filter" +
            " and post.postId not in (SELECT amity_paging_id.id FROM amity_paging_id WHERE amity_paging_id.hash = ? and amity_paging_id.nonce = ?)" +
            " ORDER BY post.updatedAt DESC LIMIT 1"
        val now = DateTime.now().withZone(DateTimeZone.UTC).toString()
        RxJavaBridge.toV3Flowable(
            postDao.getLatestPostImpl(SimpleSQLiteQuery(sql, arrayOf(now, AmityPagingId.hash(keyCreator.toMap()), nonce)))
        ).concatMapIterable { it }
    }
}
