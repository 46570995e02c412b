package com.elvivik.socialcloud.sdk.model.core.events

import com.elvivik.socialcloud.sdk.chat.subchannel.AmitySubChannel
import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.video.room.AmityRoom
import com.elvivik.socialcloud.sdk.model.video.stream.AmityStream
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A target of real-time events that clients can subscribe to: one entity, or the current user,
 * with an event selection. The cases are nested in this class; each builds its MQTT topic string
 * in [generateTopic].
 *
 * Identity is the key made of [nonce], [id] and [events], so two topics built separately for the
 * same entity and events are equal.
 */
sealed class AmityTopic(
    private val nonce: String,
    private val id: String,
    private val events: String
) {

    private fun getKey(): String = nonce.plus(id).plus(events)

    /**
     * Emits the MQTT topic string of this topic.
     */
    internal abstract fun generateTopic(): Single<String>

    override fun equals(other: Any?): Boolean = other is AmityTopic && other.getKey() == getKey()

    override fun hashCode(): Int = getKey().hashCode()

    /**
     * The events of one sub-channel, on the sub-channel's own path.
     */
    class SUB_CHANNEL(val subChannel: AmitySubChannel) : AmityTopic(
        nonce = "subchannel",
        id = subChannel.getSubChannelId(),
        events = ""
    ) {
        override fun generateTopic(): Single<String> = Single.just(subChannel.path)
    }

    /**
     * The events of one user: profile changes, flags and deletion.
     */
    class USER(val user: AmityUser) : AmityTopic("user", user.getUserId(), "") {
        override fun generateTopic(): Single<String> = networkTopic("user/${user.getUserId()}")
    }

    /**
     * The follow and block events of the signed-in user, toward it and from it.
     */
    class FOLLOW : AmityTopic("follow", "", "") {
        override fun generateTopic(): Single<String> =
            Single.fromCallable { AmityCoreClient.getUserId() }.flatMap { networkTopic("user/$it/follow") }
    }

    /**
     * The events of one channel: changes to it and to its members.
     */
    class CHANNEL(val channel: AmityChannel) : AmityTopic("channel", channel.getChannelId(), "") {
        override fun generateTopic(): Single<String> = networkTopic("channel/${channel.getChannelId()}")
    }

    /**
     * The events of one room: its status, participants, co-host invitations and live reactions.
     */
    class ROOM(val room: AmityRoom) : AmityTopic("room", room.getRoomId(), "") {
        override fun generateTopic(): Single<String> = networkTopic("room/${room.getRoomId()}")
    }

    /**
     * The events of one video stream: start, stop, recording, moderation and viewer bans.
     */
    class STREAM(val stream: AmityStream) : AmityTopic("stream", stream.getStreamId(), "") {
        override fun generateTopic(): Single<String> = networkTopic("video-streaming/${stream.getStreamId()}")
    }

    internal companion object {
        /**
         * [suffix] under the network of the signed-in user, whose id leads the user's stored path
         * `<network>/user/<userId>`.
         */
        fun networkTopic(suffix: String): Single<String> = Single.fromCallable {
            val path = UserLocalDataStore().getUser(AmityCoreClient.getUserId())?.path
                ?: throw AmityException.create("the signed-in user is not stored", null, AmityError.NOT_LOGGED_IN)
            "${path.substringBefore('/')}/$suffix"
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The events of one community: changes to it and its members, and the posts and stories on
     * its feed.
     */
    class COMMUNITY(val community: AmityCommunity) : AmityTopic("community", community.getCommunityId(), "") {
        override fun generateTopic(): Single<String> = networkTopic("community/${community.getCommunityId()}")
    }

    /**
     * The events of one post: changes to it, its reactions, and the comments on it.
     */
    class POST(val post: AmityPost) : AmityTopic("post", post.getPostId(), "") {
        override fun generateTopic(): Single<String> = networkTopic("post/${post.getPostId()}")
    }

    /**
     * The events of one comment: changes to it, its flags and reactions.
     */
    class COMMENT(val comment: AmityComment) : AmityTopic("comment", comment.getCommentId(), "") {
        override fun generateTopic(): Single<String> = networkTopic("comment/${comment.getCommentId()}")
    }
}
