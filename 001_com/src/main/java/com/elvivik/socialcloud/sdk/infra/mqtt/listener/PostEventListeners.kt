/*
 * Post events: each carries the posts with their child posts, streams, polls, authors and files,
 * stored as a post answer is, so live posts and feeds show the change.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import kotlin.reflect.KClass

internal abstract class PostEventListener : MqttEventListener<EkoPostQueryDto>() {

    override val type: KClass<EkoPostQueryDto> = EkoPostQueryDto::class

    override fun processEvent(dto: EkoPostQueryDto) {
        PostQueryPersister().persist(dto).blockingAwait()
    }
}

/**
 * A reaction event names its reactor; when that is the current user (on another device), the
 * reaction joins ([added]) or leaves the user's stored reactions on each post.
 */
internal abstract class PostReactionEventListener(private val added: Boolean) : PostEventListener() {

    override fun processEvent(dto: EkoPostQueryDto) {
        super.processEvent(dto)
        val reactor = dto.reactor?.takeIf { it.userId == AmityCoreClient.getUserId() } ?: return
        val repository = ReactionRepository()
        dto.posts.forEach { post ->
            val names = repository.getMyReactionNames(AmityReactionReferenceType.POST, post.postId) - reactor.reactionName
            repository.saveMyReactions(AmityReactionReferenceType.POST, post.postId, if (added) names + reactor.reactionName else names)
        }
    }
}

internal class PostCreated : PostEventListener() {
    override val eventName: String = "post.created"
}

internal class PostUpdated : PostEventListener() {
    override val eventName: String = "post.updated"
}

internal class PostDeleted : PostEventListener() {
    override val eventName: String = "post.deleted"
}

internal class PostApproved : PostEventListener() {
    override val eventName: String = "post.approved"
}

internal class PostDeclined : PostEventListener() {
    override val eventName: String = "post.declined"
}

internal class PostFlagged : PostEventListener() {
    override val eventName: String = "post.flagged"
}

internal class PostUnflagged : PostEventListener() {
    override val eventName: String = "post.unflagged"
}

internal class PostReactionAdded : PostReactionEventListener(added = true) {
    override val eventName: String = "post.reactionAdded"
}

internal class PostReactionRemoved : PostReactionEventListener(added = false) {
    override val eventName: String = "post.reactionRemoved"
}
