/*
 * Forwards channel work to ChannelRepository and the channel use cases, building fresh objects on
 * each call. Ids pass through checked(), and raw channel records become AmityChannel through
 * ChannelComposerUseCase. Calls wrapped in defer run checked() at subscription, so a blank id
 * arrives as the stream's error. Calls that return a builder, and membership(), run it at once and
 * throw to the caller. Query, search and edit work goes to their own builder types.
 */
package com.elvivik.socialcloud.sdk.api.chat.channel

import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator
import com.elvivik.socialcloud.sdk.api.chat.channel.query.AmityChannelQueryType
import com.elvivik.socialcloud.sdk.api.chat.channel.query.AmityChannelSearchQuery
import com.elvivik.socialcloud.sdk.api.chat.channel.update.AmityChannelUpdate
import com.elvivik.socialcloud.sdk.api.chat.member.AmityChannelMembershipRepository
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelNotificationSettingsUseCase
import com.elvivik.socialcloud.sdk.chat.domain.channel.MarkChannelsReadUseCase
import com.elvivik.socialcloud.sdk.chat.domain.channel.UnarchiveChannelUseCase
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.social.channel.AmityChannelNotificationSettings
import com.syvavia.ekosdk.internal.util.EkoPreconditions
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Channel jobs. Calls that take a channel id fail with IllegalArgumentException when it is blank,
 * and with an AmityException when the server does not know the channel.
 */
class AmityChannelRepository internal constructor() {

    /**
     * The type is fixed for the builder; its setters only fill in the create option.
     */
    fun createChannel(type: AmityChannelCreator.CreationType): AmityChannelCreator.Builder = AmityChannelCreator.Builder(type)

    /**
     * This is a CONVERSATION builder with userIds already set. Calling userIds() on it again
     * replaces the list rather than adding to it.
     */
    fun createConversation(userIds: List<String>): AmityChannelCreator.Builder =
        AmityChannelCreator.Builder(AmityChannelCreator.CreationType.CONVERSATION).userIds(userIds)

    /**
     * The channel as a live object: the stored copy, then again after it is fetched and each time it
     * changes.
     */
    fun getChannel(channelId: String): Flowable<AmityChannel> = Flowable.defer {
        // checked() runs before fetchAndSave is built, so a blank id fails before any fetch
        // starts. The fetch runs on the io scheduler, merged into the stored-copy stream; if the
        // fetch fails, that error ends the whole merged stream.
        ChannelRepository().observe(checked(channelId))
            .mergeWith(ChannelRepository().fetchAndSave(channelId).subscribeOn(Schedulers.io()))
    }.map { ChannelComposerUseCase().execute(it) }

    /**
     * The channels of [channelIds] that exist, in that order, again after each change.
     */
    fun getChannels(channelIds: List<String>): Flowable<List<AmityChannel>> =
        ChannelRepository().getChannels(channelIds).map { it.map(ChannelComposerUseCase()::execute) }

    /**
     * Unlike the list overload, this returns a query selector and loads nothing itself.
     */
    fun getChannels(): AmityChannelQueryType = AmityChannelQueryType()

    fun searchChannels(): AmityChannelSearchQuery.Builder = AmityChannelSearchQuery.Builder()

    fun editChannel(channelId: String): AmityChannelUpdate.Builder = AmityChannelUpdate.Builder(channelId)

    /**
     * The joined channel is composed the same way as in getChannel, so callers get the same
     * AmityChannel shape.
     */
    fun joinChannel(channelId: String): Single<AmityChannel> =
        Single.defer { ChannelRepository().joinChannel(checked(channelId)) }.map { ChannelComposerUseCase().execute(it) }

    fun leaveChannel(channelId: String): Completable = Completable.defer { ChannelRepository().leaveChannel(checked(channelId)) }

    fun archiveChannel(channelId: String): Completable = Completable.defer { ChannelRepository().archiveChannel(checked(channelId)) }

    /**
     * Leaving and archiving go straight to ChannelRepository, while unarchiving goes through a use
     * case. All three check the id when subscribed, not when called.
     */
    fun unarchiveChannel(channelId: String): Completable = Completable.defer { UnarchiveChannelUseCase().execute(checked(channelId)) }

    /**
     * Each emitted list is composed item by item, keeping its order.
     */
    fun getArchivedChannels(): Flowable<List<AmityChannel>> =
        ChannelRepository().getArchivedChannels().map { it.map(ChannelComposerUseCase()::execute) }

    /**
     * Neither deferred nor checked: the id list is passed as is. The use case's execute() is
     * called when this method runs, not when the Completable is subscribed.
     */
    fun markChannelsAsRead(channelIds: List<String>): Completable = MarkChannelsReadUseCase().execute(channelIds)

    /**
     * The unread messages of the joined channels stored here, again after each change; query the
     * channels first for an accurate total.
     */
    fun getTotalChannelUnread(): Flowable<Int> =
        ChannelRepository().getAllJoinedChannels().map { channels -> channels.sumOf { it.getUnreadCount() } }

    /**
     * Reading and setting notification settings both check the id at subscription. A new use case
     * is made for each call.
     */
    fun getNotificationSettings(channelId: String): Single<AmityChannelNotificationSettings> =
        Single.defer { ChannelNotificationSettingsUseCase().get(checked(channelId)) }

    fun setNotificationEnabled(channelId: String, isEnabled: Boolean): Completable =
        Completable.defer { ChannelNotificationSettingsUseCase().set(checked(channelId), isEnabled) }

    /**
     * The id is checked once here and kept by the membership repository, which does no check of
     * its own.
     */
    fun membership(channelId: String): AmityChannelMembershipRepository = AmityChannelMembershipRepository(checked(channelId))

    /**
     * Returns the id so a caller can check it and pass it on in one expression. The name
     * "channelId" is handed to EkoPreconditions for its error.
     */
    private fun checked(channelId: String): String = EkoPreconditions.checkValidId(channelId, "channelId")
}
