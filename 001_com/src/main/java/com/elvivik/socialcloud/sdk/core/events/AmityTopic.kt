/*
 * Models the subscription targets for real-time events. Each subtype pairs one entity, or the
 * current user, with an event selection, and hands the building of the actual topic string to a
 * matching generator use case through generateTopic. Identity is value-based: the constructor
 * arguments nonce, id and event name form a key that drives both equals and hashCode. Two
 * separately built topics for the same entity and events therefore compare equal. The key is fixed
 * at construction, while the topic string is produced as a Single each time generateTopic is
 * called.
 */
package com.elvivik.socialcloud.sdk.core.events

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.domain.topic.CommentTopicGeneratorUseCase
import com.elvivik.socialcloud.sdk.core.domain.topic.CommunityTopicGeneratorUseCase
import com.elvivik.socialcloud.sdk.core.domain.topic.FollowTopicGeneratorUseCase
import com.elvivik.socialcloud.sdk.core.domain.topic.NetworkTopicGeneratorUseCase
import com.elvivik.socialcloud.sdk.core.domain.topic.PostTopicGeneratorUseCase
import com.elvivik.socialcloud.sdk.core.domain.topic.UserTopicGeneratorUseCase
import com.elvivik.socialcloud.sdk.core.events.comment.AmityCommentEvents
import com.elvivik.socialcloud.sdk.core.events.community.AmityCommunityEvents
import com.elvivik.socialcloud.sdk.core.events.post.AmityPostEvents
import com.elvivik.socialcloud.sdk.core.events.relationship.AmityFollowEvents
import com.elvivik.socialcloud.sdk.core.events.user.AmityUserEvents
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.core.utils.toV2

import io.reactivex.Single

/**
 * The `AmityTopic` class represents different topics for events to which clients can subscribe.
 * These topics are used to manage and categorize events in the system.
 */
sealed class AmityTopic(
    private val nonce: String,
    private val id: String,
    private val events: String
) {

    /**
     * Retrieves the unique key for this topic.
     *
     * @return The unique key for this topic.
     */
    private fun getKey(): String {
        // Concatenates with no separator; for example, a COMMUNITY topic whose community id is c1
        // and whose events value is named X yields the key communityc1X.
        return nonce.plus(id).plus(events)
    }

    /**
     * Abstract method to generate the topic.
     *
     * @return A Single that emits the generated topic string.
     */
    internal abstract fun generateTopic(): Single<String>

    /**
     * Equality ignores the concrete subclass and the wrapped objects and compares only the derived
     * keys. Topics built from different object instances of the same entity and events are
     * interchangeable as set members or map keys.
     */
    override fun equals(other: Any?): Boolean {
        return other is AmityTopic && other.getKey() == getKey()
    }

    /**
     * Hashes the same key that equals compares, which keeps equal topics consistent in hash-based
     * collections.
     */
    override fun hashCode(): Int {
        return getKey().hashCode()
    }

    /**
     * Represents a topic for Community events.
     *
     * @property community The AmityCommunity object associated with this topic.
     * @property events The AmityCommunityEvents specifying which Community events to subscribe to.
     */
    class COMMUNITY(
        val community: AmityCommunity,
        val events: AmityCommunityEvents
    ) : AmityTopic(
        nonce = "community",
        id = community.getCommunityId(),
        events = events.name
    ) {
        /**
         * A new generator use case is created on every call, and the community and events captured
         * at construction are passed straight to it.
         */
        override fun generateTopic(): Single<String> {
            return CommunityTopicGeneratorUseCase().execute(
                community,
                events
            )
        }
    }

    /**
     * Represents a topic for Comment events.
     *
     * @property comment The AmityComment object associated with this topic.
     * @property events The AmityCommentEvents specifying which Comment events to subscribe to.
     */
    class COMMENT(
        val comment: AmityComment,
        val events: AmityCommentEvents
    ) : AmityTopic(
        nonce = "comment",
        id = comment.getCommentId(),
        events = events.name
    ) {
        /**
         * Same shape as COMMUNITY: the stored comment and events go to a fresh comment generator.
         */
        override fun generateTopic(): Single<String> {
            return CommentTopicGeneratorUseCase().execute(
                comment,
                events
            )
        }
    }

    /**
     * Represents a topic for User events.
     *
     * @property user The AmityUser object associated with this topic.
     * @property events The AmityUserEvents specifying which User events to subscribe to.
     */
    class USER(
        val user: AmityUser,
        val events: AmityUserEvents
    ) : AmityTopic(
        nonce = "user",
        id = user.getUserId(),
        events = events.name
    ) {
        /**
         * The key used for equality comes from getUserId at construction, not from the generated
         * topic string.
         */
        override fun generateTopic(): Single<String> {
            return UserTopicGeneratorUseCase().execute(
                user,
                events
            )
        }
    }

    /**
     * Represents a topic for Post events.
     *
     * @property post The AmityPost object associated with this topic.
     * @property events The AmityPostEvents specifying which Post events to subscribe to.
     */
    class POST(
        val post: AmityPost,
        val events: AmityPostEvents
    ) : AmityTopic(
        nonce = "post",
        id = post.getPostId(),
        events = events.name
    ) {
        /**
         * Delegates the stored post and events to a fresh post generator on each call.
         */
        override fun generateTopic(): Single<String> {
            return PostTopicGeneratorUseCase().execute(
                post,
                events
            )
        }
    }

    /**
     * Represents a topic for Follow events.
     *
     * @property events The AmityFollowEvents specifying which Follow events to subscribe to.
     */
    class FOLLOW(
        val events: AmityFollowEvents
    ) : AmityTopic(
        nonce = "follow",
        id = AmityCoreClient.getUserId(),
        events = events.name
    ) {
        /**
         * The id for the key is read from AmityCoreClient.getUserId when the topic is constructed,
         * so it reflects the user signed in at that moment. The generator receives only the
         * events, and toV2 adapts its result to the io.reactivex Single this method declares.
         */
        override fun generateTopic(): Single<String> {
            return FollowTopicGeneratorUseCase().execute(
                events
            ).toV2()
        }
    }

    /**
     * Represents a topic for Network events.
     */
    class NETWORK : AmityTopic(
        nonce = "network",
        id = AmityCoreClient.getUserId(),
        events = ""
    ) {
        override fun generateTopic(): Single<String> {
            // Takes no entity or events; like FOLLOW, its key carries the current user id captured
            // at construction.
            return NetworkTopicGeneratorUseCase().execute().toV2()
        }
    }
}
