/*
 * Chat events: channel moderation (bans, mutes, roles, pins), messages, sub-channels and read
 * markers. Each listener stores what its event carries with the persisters of the chat data layer,
 * so live messages, sub-channels, channels and their lists show the change.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.marker.channel.ChannelMarkerRepository
import com.elvivik.socialcloud.sdk.chat.data.marker.message.MessageMarkerRepository
import com.elvivik.socialcloud.sdk.chat.data.message.MessageCreatedEventPersister
import com.elvivik.socialcloud.sdk.chat.data.message.MessageEventPersister
import com.elvivik.socialcloud.sdk.chat.data.message.MessageQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.message.MessageReactorLocalDataStore
import com.elvivik.socialcloud.sdk.core.CoreClient
import com.elvivik.socialcloud.sdk.core.MarkerSyncEngine
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.session.eventbus.MarkedMessageEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.MarkerUpdatedEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.NewMessageEventBus
import com.elvivik.socialcloud.sdk.core.session.eventbus.SubChannelCreatedEventBus
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.ChannelRoleEventDto
import com.syvavia.ekosdk.internal.api.dto.MarkedMessageDto
import com.syvavia.ekosdk.internal.api.dto.MarkerUpdatedDto
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.api.dto.PinnedMessageEventDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.converter.EkoGson
import kotlin.reflect.KClass

// Channel moderation: the channel with the memberships of the users the action touched.

internal class ChannelBanned : ChannelEventListener() {
    override val eventName: String = "channel.banned"
}

internal class ChannelUnBanned : ChannelEventListener() {
    override val eventName: String = "channel.unbanned"
}

internal class ChannelSetMuted : ChannelEventListener() {
    override val eventName: String = "channel.setMuted"
}

internal class ChannelSetMutedUsers : ChannelEventListener() {
    override val eventName: String = "channel.setMutedUsers"
}

/**
 * A role given to or taken from members: each listed member's stored roles and permissions become
 * the ones the event carries; members not stored here are left alone.
 */
internal abstract class ChannelRoleEventListener : MqttEventListener<ChannelRoleEventDto>() {

    override val type: KClass<ChannelRoleEventDto> = ChannelRoleEventDto::class

    override fun processEvent(dto: ChannelRoleEventDto) {
        val channelId = dto.channelId ?: return
        val dao = UserDatabase.get().channelMembershipDao()
        val memberships = dto.users.mapNotNull { user ->
            dao.getByChannelIdAndUserIdNow(channelId, user.userId ?: return@mapNotNull null)?.apply {
                roles = user.roles
                permissions = user.permissions
            }
        }
        ChannelMembershipLocalDataStore().saveChannelMembers(memberships, emptyList()).blockingAwait()
    }
}

internal class ChannelRoleAdded : ChannelRoleEventListener() {
    override val eventName: String = "channel.roleAdded"
}

internal class ChannelRoleRemoved : ChannelRoleEventListener() {
    override val eventName: String = "channel.roleRemoved"
}

/**
 * A message pinned in a channel, or unpinned from it: the channel's stored pin follows.
 */
internal abstract class PinnedMessageEventListener : MqttEventListener<PinnedMessageEventDto>() {

    override val type: KClass<PinnedMessageEventDto> = PinnedMessageEventDto::class

    override fun processEvent(dto: PinnedMessageEventDto) {
        val channelId = dto.channelId ?: dto.pinnedMessage?.channelPublicId ?: return
        FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .blockingAwait()
        updatePin(channelId, dto)
    }

    abstract fun updatePin(channelId: String, dto: PinnedMessageEventDto)
}

internal class ChannelMessagePinned : PinnedMessageEventListener() {
    override val eventName: String = "channel.messagePinned"

    override fun updatePin(channelId: String, dto: PinnedMessageEventDto) {
        val pin = dto.pinnedMessage?.let { EkoGson.get().toJsonTree(it) as? JsonObject } ?: return
        UserDatabase.get().channelDao().updatePinnedMessage(channelId, pin)
    }
}

/**
 * Clears the channel's pin only while it is still the unpinned message, so a late unpin event
 * does not drop a newer pin.
 */
internal class ChannelMessageUnpinned : PinnedMessageEventListener() {
    override val eventName: String = "channel.messageUnpinned"

    override fun updatePin(channelId: String, dto: PinnedMessageEventDto) {
        val dao = UserDatabase.get().channelDao()
        val pinnedId = dao.getPinnedMessageNow(channelId)?.get("messageId")?.asString
        if (pinnedId != null && pinnedId == dto.pinnedMessage?.messageId) dao.updatePinnedMessage(channelId, null)
    }
}

// Messages: the messages with the users and files they refer to.

internal abstract class MessageEventListener : MqttEventListener<MessageQueryDto>() {

    override val type: KClass<MessageQueryDto> = MessageQueryDto::class

    override fun processEvent(dto: MessageQueryDto) {
        MessageEventPersister().persist(dto).blockingAwait()
    }
}

/**
 * New messages also move their channels' activity, preview and unread count, and are announced on
 * the new message bus.
 */
internal class MessageCreated : MessageEventListener() {
    override val eventName: String = "message.created"

    override fun processEvent(dto: MessageQueryDto) {
        MessageCreatedEventPersister().persist(listOf(dto)).blockingAwait()
        dto.messages.forEach { NewMessageEventBus.publish(it) }
    }
}

internal class MessageUpdated : MessageEventListener() {
    override val eventName: String = "message.updated"
}

internal class MessageDeleted : MessageEventListener() {
    override val eventName: String = "message.deleted"
}

internal class MessageFlagged : MessageEventListener() {
    override val eventName: String = "message.flagged"
}

internal class MessageUnFlagged : MessageEventListener() {
    override val eventName: String = "message.unflagged"
}

/**
 * The message with its new reaction counts, and the reactor who reacted.
 */
internal class MessageReactionAdded : MessageEventListener() {
    override val eventName: String = "message.reactionAdded"

    override fun processEvent(dto: MessageQueryDto) {
        super.processEvent(dto)
        keepMyReactions(dto, added = true)
    }
}

/**
 * An event carries no viewer's own reactions; a reaction of the current user (made here or on
 * another device) joins ([added]) or leaves the message's stored reactions.
 */
private fun keepMyReactions(dto: MessageQueryDto, added: Boolean) {
    val dao = UserDatabase.get().messageDao()
    dto.messages.forEach { message ->
        message.reactors.orEmpty().filter { it.userId == AmityCoreClient.getUserId() }.forEach { reactor ->
            dao.getByIdNow(message.messageId)?.let { stored ->
                val others = stored.myReactions - reactor.reactionName
                stored.myReactions = if (added) others + reactor.reactionName else others
                dao.update(stored)
            }
        }
    }
}

/**
 * The message with its new reaction counts, and the reactor whose reaction went; that reaction is
 * removed from the message's stored reactions.
 */
internal class MessageReactionRemoved : MessageEventListener() {
    override val eventName: String = "message.reactionRemoved"

    override fun processEvent(dto: MessageQueryDto) {
        super.processEvent(dto)
        keepMyReactions(dto, added = false)
        dto.messages.forEach { message ->
            message.reactors.orEmpty().forEach {
                MessageReactorLocalDataStore().deleteReactor(message.messageId, it.userId, it.reactionName).blockingAwait()
            }
        }
    }
}

// Sub-channels: the sub-channels (message feeds) with the users and files they refer to.

internal abstract class SubChannelEventListener : MqttEventListener<MessageQueryDto>() {

    override val type: KClass<MessageQueryDto> = MessageQueryDto::class

    override fun processEvent(dto: MessageQueryDto) {
        MessageQueryPersister().persist(dto).blockingAwait()
    }
}

internal class SubChannelCreated : SubChannelEventListener() {
    override val eventName: String = "message-feed.created"

    override fun processEvent(dto: MessageQueryDto) {
        super.processEvent(dto)
        dto.subChannels.forEach { SubChannelCreatedEventBus.publish(it) }
    }
}

internal class SubChannelUpdated : SubChannelEventListener() {
    override val eventName: String = "message-feed.updated"
}

/**
 * The deleted sub-channel is kept, marked deleted, so lists of deleted sub-channels still find it.
 */
internal class SubChannelDeleted : SubChannelEventListener() {
    override val eventName: String = "message-feed.deleted"
}

// Markers.

/**
 * Messages someone read or received: their read and delivered counts.
 */
internal class MarkerMarkedMessage : MqttEventListener<MarkedMessageDto>() {
    override val eventName: String = "marker.marked-message"
    override val type: KClass<MarkedMessageDto> = MarkedMessageDto::class

    override fun processEvent(dto: MarkedMessageDto) {
        MessageMarkerRepository().saveMarkers(dto.contentMarkers)
        MarkedMessageEventBus.publish(dto)
    }
}

/**
 * A user's read positions moved in some channels; only the current user's are kept here.
 */
internal class MarkerUpdated : MqttEventListener<MarkerUpdatedDto>() {
    override val eventName: String = "marker.updated"
    override val type: KClass<MarkerUpdatedDto> = MarkerUpdatedDto::class

    override fun shouldProcessEvent(dto: MarkerUpdatedDto): Boolean = dto.userId == AmityCoreClient.getUserId()

    override fun processEvent(dto: MarkerUpdatedDto) {
        ChannelMarkerRepository().saveChannelMarkers(dto.channelMarkers)
        MarkerUpdatedEventBus.publish(dto)
    }
}

/**
 * The current user's markers changed on the server as a whole (read elsewhere): when unread counts
 * are on, the markers of every joined channel that has them are fetched again.
 */
internal class MarkerUserSync : MqttEventListener<MarkerUpdatedDto>() {
    override val eventName: String = "marker.user-sync"
    override val type: KClass<MarkerUpdatedDto> = MarkerUpdatedDto::class

    override fun shouldProcessEvent(dto: MarkerUpdatedDto): Boolean =
        CoreClient.isUnreadCountEnable() && dto.userId == AmityCoreClient.getUserId()

    override fun processEvent(dto: MarkerUpdatedDto) {
        val channelIds = ChannelLocalDataStore().getAllJoinedChannels().blockingFirst()
            .filter { MarkerSyncEngine.isMarkerSyncSupport(it.channelType) }
            .map { it.internalChannelId.ifEmpty { it.channelId } }
        if (channelIds.isNotEmpty()) ChannelMarkerRepository().fetchChannelMarker(channelIds).blockingAwait()
    }
}
