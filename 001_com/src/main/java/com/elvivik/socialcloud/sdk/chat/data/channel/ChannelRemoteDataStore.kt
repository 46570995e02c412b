/*
 * Wraps each channel operation in a reactive call. Every method first gets a ChannelApi instance
 * from AmityHttpClient.get, then chains the matching request with flatMap, so no request is made
 * until the returned Single or Completable is subscribed. The class holds no state, so its methods
 * can be called in any order. Several methods turn empty lists, empty tags or blank keywords into
 * null before building the request. The archive methods drop the response body, and the two
 * archive readers share one endpoint but shape its result differently.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.api.chat.channel.create.AmityChannelCreator
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.model.chat.channel.AmityChannelNotificationMode
import com.elvivik.socialcloud.sdk.model.core.tag.AmityTags
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.ChannelReadRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelsReadRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateChannelRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateConversationWithUserIdsRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class ChannelRemoteDataStore {

    fun createChannel(
        creationType: AmityChannelCreator.CreationType,
        displayName: String? = null,
        avatarFileId: String? = null,
        metadata: JsonObject? = null,
        tags: AmityTags? = null,
        userIds: List<String>? = null,
        isPublic: Boolean? = null,
        postId: String? = null,
        videoStreamId: String? = null,
        roomId: String? = null
    ): Single<ChannelQueryDto> {
        // The caller's CreationType supplies the channel type through its apiKey, so it decides
        // which kind of channel the server is asked to create.
        val channelType = creationType.apiKey
        // Empty collections are sent as null so they are omitted from the request
        val filteredTags = if (tags.isNullOrEmpty()) null else tags
        val filteredUserIds = if (userIds.isNullOrEmpty()) null else userIds

        // Arguments are positional, so their order must match the CreateChannelRequest
        // constructor. Tags come before avatarFileId here, while the method's parameters list them
        // the other way round.
        val request = CreateChannelRequest(channelType, displayName, filteredTags, avatarFileId, metadata, isPublic, filteredUserIds, postId, videoStreamId, roomId)

        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.createChannel(request) }
    }

    fun createConversationChannel(
        displayName: String? = null,
        avatarFileId: String? = null,
        metadata: JsonObject? = null,
        tags: AmityTags? = null,
        userIds: List<String>? = null
    ): Single<ChannelQueryDto> {
        val filteredUserIds = if (userIds.isNullOrEmpty()) null else userIds
        val filteredTags = if (tags.isNullOrEmpty()) null else tags

        // The last argument is fixed to true for every conversation created here, while empty
        // userIds and tags are passed as null.
        val request = CreateConversationWithUserIdsRequest(displayName, avatarFileId, filteredUserIds, filteredTags, metadata, true)

        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.createConversationChannel(request) }
    }

    fun updateChannel(
        channelId: String,
        displayName: String? = null,
        avatarFileId: String? = null,
        metadata: JsonObject? = null,
        tags: AmityTags? = null,
        notificationMode: AmityChannelNotificationMode? = null
    ): Single<ChannelQueryDto> {
        // A null notificationMode stays null and reaches the request as null; otherwise its apiKey
        // string is used.
        val notificationModeApiKey = notificationMode?.apiKey
        // Unlike the create methods, tags are not filtered here, so an empty AmityTags is passed
        // on as it is rather than as null.
        val request = ChannelUpdateRequest(channelId, displayName, tags, metadata, avatarFileId, notificationModeApiKey)
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.updateChannel(channelId, request) }
    }

    fun getChannel(channelId: String): Single<ChannelQueryDto> {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.getChannel(channelId) }
    }

    fun joinChannel(channelId: String): Single<ChannelQueryDto> {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.joinChannel(channelId) }
    }

    fun leaveChannel(channelId: String): Single<ChannelQueryDto> {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.leaveChannel(channelId) }
    }

    fun queryChannels(
        types: List<String>? = null,
        filter: String? = null,
        includingTags: List<String>? = null,
        excludingTags: List<String>? = null,
        isDeleted: Boolean? = null,
        excludeArchived: Boolean? = null,
        sortBy: String? = null,
        keyword: String? = null,
        options: QueryOptionsRequestParams
    ): Single<ChannelQueryDto> {
        // Tag lists come before types in this call's argument order. Empty lists and a null or
        // blank keyword become null; for example, a keyword of "  " is sent as null, while filter
        // and sortBy pass unchanged. Paging comes from options.limit and options.token.
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { api ->
                api.queryChannels(if(includingTags.isNullOrEmpty()) null else includingTags, if(excludingTags.isNullOrEmpty()) null else excludingTags, if(types.isNullOrEmpty()) null else types, filter, sortBy, isDeleted, excludeArchived,  if(keyword.isNullOrBlank()) null else keyword, options.limit, options.token)
            }
    }

    /**
     * The default empty list is passed on unchanged, not turned into null as in the query methods.
     */
    fun getChannels(channelIds: List<String> = emptyList()): Single<ChannelQueryDto> {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.getChannels(channelIds) }
    }

    /**
     * Each pair holds a channel id and a segment; for example, ("c1", 42) becomes
     * ChannelReadRequest("c1", 42), and all pairs go out in one bulkMarkSeen request.
     */
    fun bulkMarkRead(channels: List<Pair<String, Int>>): Single<JsonObject> {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.bulkMarkSeen(ChannelsReadRequest(channels.map { (channelId, segment) -> ChannelReadRequest(channelId, segment) })) }
    }

    /**
     * ignoreElement discards the response value, so the caller sees only completion or an error.
     */
    fun archiveChannel(channelId: String): Completable {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMapCompletable { it.archiveChannel(channelId).ignoreElement() }
    }

    fun unarchiveChannel(channelId: String): Completable {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMapCompletable { it.unarchiveChannel(channelId).ignoreElement() }
    }

    /**
     * A missing archives list yields an empty list, and entries with a null channelId are skipped;
     * three entries with one null id give two ids.
     */
    fun getArchivedChannelIds(): Single<List<String>> {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.getArchivedChannelIds() }
            .map { response -> response.archives?.mapNotNull { it.channelId } ?: emptyList() }
    }

    /**
     * Uses the same endpoint as getArchivedChannelIds but keeps whole entries, including any whose
     * channelId is null.
     */
    fun getArchivedChannelEntries(): Single<List<ChannelArchiveEntryDto>> {
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { it.getArchivedChannelIds() }
            .map { response -> response.archives ?: emptyList() }
    }

    fun searchChannels(
        query: String? = null,
        exactMatch: Boolean? = null,
        isMemberOnly: Boolean? = null,
        types: List<String>? = null,
        tags: List<String>? = null,
        sortBy: String? = null,
        orderBy: String? = null,
        limit: Int? = null,
        token: String? = null
    ): Single<ChannelQueryDto> {
        // Only types and tags are normalized here; limit and token are passed directly rather than
        // taken from QueryOptionsRequestParams.
        return AmityHttpClient.get(ChannelApi::class)
            .flatMap { api ->
                api.searchChannels(
                    query,
                    exactMatch,
                    isMemberOnly,
                    if (types.isNullOrEmpty()) null else types,
                    if (tags.isNullOrEmpty()) null else tags,
                    sortBy,
                    orderBy,
                    limit,
                    token
                )
            }
    }
}
