/*
 * Composes an AmityMessage in place by attaching the caller's reactions and flag state, the
 * creator and mentioned users, typed attachment data, read and delivered counts and, when
 * composeChannelInfo is set, the channel and its members. execute runs each add step on the same
 * instance and returns it. Users, images, channels and member lists are memoized in per-instance
 * maps keyed by id, so one composer reused across many messages loads each shared entity once.
 * Reactions, flags, markers, mentionee users and non-image files are loaded again for every
 * message. On API 24 and up the caches use computeIfAbsent, and below that getOrPut.
 */
package com.elvivik.socialcloud.sdk.chat.domain.message

import android.os.Build

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.chat.data.marker.message.MessageMarkerRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase
import com.elvivik.socialcloud.sdk.chat.domain.channel.member.ChannelMemberComposerUseCase
import com.elvivik.socialcloud.sdk.core.domain.ComposerUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.AudioGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.FileGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.ImageGetNowUseCase
import com.elvivik.socialcloud.sdk.core.domain.file.VideoGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.reaction.MyReactionsGetUseCase
import com.elvivik.socialcloud.sdk.core.domain.user.UserGetNowUseCase
import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.model.chat.member.AmityChannelMember
import com.elvivik.socialcloud.sdk.model.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.syvavia.ekosdk.internal.usecase.message.IsMessageFlaggedByMeNowUseCase
import com.google.gson.JsonObject

import java.util.concurrent.ConcurrentHashMap

/**
 * Fills an [AmityMessage] with its related data (reactions, flag, users, attachments,
 * markers and, optionally, channel info).
 */
class MessageComposerUseCase(
    private val composeChannelInfo: Boolean = false
) : ComposerUseCase() {

    /**
     * Per-instance caches for users, images, channels and channel members, so that
     * entities shared by several messages are looked up only once per composer.
     *
     * User, image and channel values are wrapped in [Cached] so that null results
     * are cached too.
     */
    private val userCache = ConcurrentHashMap<String, Cached<AmityUser>>()
    private val imageCache = ConcurrentHashMap<String, Cached<AmityImage>>()
    private val channelCache = ConcurrentHashMap<String, Cached<AmityChannel>>()
    /**
     * Member lists are stored directly without a Cached wrapper because the loader always returns
     * a non-null list, and an empty list is cached like any other.
     */
    private val channelMembersCache = ConcurrentHashMap<String, List<AmityChannelMember>>()

    /** Null-safe holder for cache values so `computeIfAbsent` caches nulls. */
    private class Cached<T>(val value: T?)

    /**
     * The same object is mutated and returned. No step reads a field that another step writes, so
     * the steps are independent of one another.
     */
    fun execute(message: AmityMessage): AmityMessage {
        return message.apply {
            addMyReactions(this)
            addMyFlag(this)
            addUser(this)
            addMentioneeUser(this)
            addData(this)
            addMarker(this)
            // Channel and member lookups run only when the flag is set, as SearchMessageUseCase
            // does with composeChannelInfo = true.
            if (composeChannelInfo) {
                addChannel(this)
                addChannelMembers(this)
            }
        }
    }

    private fun addMyReactions(message: AmityMessage) {
        message.myReactions =
            MyReactionsGetUseCase().execute(AmityReactionReferenceType.MESSAGE, message.messageId)
    }

    private fun addMyFlag(message: AmityMessage) {
        message.flaggedByMe = IsMessageFlaggedByMeNowUseCase().execute(message.messageId)
    }

    private fun addUser(message: AmityMessage) {
        val user = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // computeIfAbsent runs the loader at most once per key. The Cached wrapper is needed
            // because ConcurrentHashMap rejects null values. For example, two messages from
            // creator "u1" trigger one query, and the second call gets the stored holder even if
            // the user was null.
            userCache.computeIfAbsent(message.creatorId) { Cached(UserGetNowUseCase().execute(it)) }.value
        } else {
            // Kotlin's getOrPut on a ConcurrentMap may run the loader more than once under
            // concurrent calls, but only the first stored value is kept.
            userCache.getOrPut(message.creatorId) { Cached(UserGetNowUseCase().execute(message.creatorId)) }.value
        }
        message.user = user
    }

    private fun addMentioneeUser(message: AmityMessage) {
        // Mentionee users skip userCache and are queried for every message. USER mentionees are
        // mutated in place, and other mentionee kinds pass through unchanged.
        message.mentionees = message.mentionees.map { mentionee ->
            if (mentionee is AmityMentionee.USER) {
                mentionee.user = UserGetNowUseCase().execute(mentionee.userId)
            }
            mentionee
        }
    }

    private fun addData(message: AmityMessage) {
        val file = getFile(message)
        val thumbnailFile = getThumbnailImage(message)
        // A null rawData is replaced by an empty JsonObject, so Data.from always receives an
        // object.
        message.data = AmityMessage.Data.from(
            message.messageId,
            message.dataType,
            message.rawData ?: JsonObject(),
            file,
            thumbnailFile
        )
    }

    /**
     * Resolves the primary file attachment for a message, if any. Image lookups go
     * through the per-instance [imageCache].
     */
    private fun getFile(message: AmityMessage): AmityFileInfo? {
        // If the "fileId" key is absent, fileId is null and no lookup happens for any data type.
        val fileId = message.rawData?.get("fileId")?.asString
        return fileId?.let {
            // Only IMAGE goes through imageCache, while FILE, AUDIO and VIDEO are queried on every
            // call. Any other data type yields null even when a fileId is present.
            when (message.dataType) {
                AmityMessage.DataType.IMAGE ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageCache.computeIfAbsent(it) { id -> Cached(ImageGetNowUseCase().execute(id)) }.value
                    } else {
                        imageCache.getOrPut(it) { Cached(ImageGetNowUseCase().execute(it)) }.value
                    }
                AmityMessage.DataType.FILE -> FileGetUseCase().execute(it)
                AmityMessage.DataType.AUDIO -> AudioGetUseCase().execute(it)
                AmityMessage.DataType.VIDEO -> VideoGetUseCase().execute(it)
                else -> null
            }
        }
    }

    /**
     * Resolves the thumbnail image attachment, if any. Shares the [imageCache] with
     * [getFile] so a thumbnail that's also a main attachment in another message
     * isn't queried twice.
     */
    private fun getThumbnailImage(message: AmityMessage): AmityImage? {
        // The thumbnail lookup does not depend on dataType; only the presence of "thumbnailFileId"
        // in rawData matters.
        val thumbnailFileId = message.rawData?.get("thumbnailFileId")?.asString
        return thumbnailFileId?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageCache.computeIfAbsent(it) { id -> Cached(ImageGetNowUseCase().execute(id)) }.value
            } else {
                imageCache.getOrPut(it) { Cached(ImageGetNowUseCase().execute(it)) }.value
            }
        }
    }

    private fun addMarker(message: AmityMessage) {
        // Read and delivered counts are fetched per message with no caching, through two separate
        // repository instances.
        message.readCount = MessageMarkerRepository().getReadCount(message.messageId)
        message.deliveredCount = MessageMarkerRepository().getDeliveredCount(message.messageId)
    }

    private fun addChannel(message: AmityMessage) {
        message.channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A channel is composed only when the repository finds it. A missing channel is cached
            // as a null holder, so later messages in that channel skip the query.
            channelCache.computeIfAbsent(message.channelId) {
                Cached(
                    ChannelRepository().getChannelNow(it)
                        ?.let { channelEntity -> ChannelComposerUseCase().execute(channelEntity) }
                )
            }.value
        } else {
            channelCache.getOrPut(message.channelId) {
                Cached(
                    ChannelRepository().getChannelNow(message.channelId)
                        ?.let { channelEntity -> ChannelComposerUseCase().execute(channelEntity) }
                )
            }.value
        }
    }

    private fun addChannelMembers(message: AmityMessage) {
        message.channelMembers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // blockingGet blocks the calling thread until the members Single emits. Messages
            // sharing a channelId receive the same cached list instance.
            channelMembersCache.computeIfAbsent(message.channelId) {
                ChannelMembershipRepository().getChannelMembers(it)
                    .blockingGet()
                    .map { member -> ChannelMemberComposerUseCase().execute(member) }
            }
        } else {
            channelMembersCache.getOrPut(message.channelId) {
                ChannelMembershipRepository().getChannelMembers(message.channelId)
                    .blockingGet()
                    .map { member -> ChannelMemberComposerUseCase().execute(member) }
            }
        }
    }
}
