/*
 * Turns channel membership actions, such as listing, adding, removing, role changes, bans and
 * mutes, into server requests. Seven methods return the server's ChannelMembershipQueryDto for a
 * caller to persist, and the two mute methods return only completion. Nothing here writes to the
 * local database.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import org.joda.time.Duration

/**
 * Holds no state; each method fetches ChannelMembershipApi from AmityHttpClient and makes one
 * request.
 */
class ChannelMembershipRemoteDataStore {

    /**
     * Empty lists and a blank keyword are left out of the request.
     */
    fun queryChannelMembers(
        channelId: String,
        keyword: String? = null,
        roles: List<String>? = null,
        memberships: List<String>? = null,
        sortBy: String? = null,
        searchBy: List<String>? = null,
        isDeleted: Boolean? = null,
        options: QueryOptionsRequestParams
    ): Single<ChannelMembershipQueryDto> {
        // The request is built only after the API instance arrives; an error getting the instance
        // fails the Single and no request is sent.
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMap {
                // Limit and token both come from options, so one method serves first pages and
                // token-based later pages. For example, a keyword of spaces and an empty roles
                // list both go out as null.
                it.queryChannelMembers(
                    channelId,
                    keyword?.takeIf { k -> k.isNotBlank() },
                    roles?.takeIf { r -> r.isNotEmpty() },
                    memberships?.takeIf { m -> m.isNotEmpty() },
                    sortBy,
                    searchBy?.takeIf { s -> s.isNotEmpty() },
                    isDeleted,
                    options.limit,
                    options.token
                )
            }
    }

    /**
     * The ids travel inside a Request body here, as they do for role assignment, ban and unban.
     */
    fun addChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMap { it.addChannelMembers(channelId, ChannelMembershipApi.Request(userIds)) }
    }

    /**
     * Unlike addChannelMembers, the ids are handed to the interface as a plain list, not wrapped
     * in Request.
     */
    fun removeChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMap { it.removeChannelMembers(channelId, userIds) }
    }

    /**
     * The role rides in the Request body next to the ids, while unassignChannelRole passes it as a
     * separate argument.
     */
    fun assignChannelRole(channelId: String, role: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMap { it.assignChannelRole(channelId, ChannelMembershipApi.Request(userIds, role)) }
    }

    /**
     * Role and ids are plain arguments here, not a Request body.
     */
    fun unassignChannelRole(channelId: String, role: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMap { it.unassignChannelRole(channelId, role, userIds) }
    }

    fun banChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMap { it.banChannelMembers(channelId, ChannelMembershipApi.Request(userIds)) }
    }

    fun unbanChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMap { it.unbanChannelMembers(channelId, ChannelMembershipApi.Request(userIds)) }
    }

    /**
     * The timeout goes out in milliseconds; zero unmutes. The reply body is dropped.
     */
    fun muteChannelMembers(channelId: String, timeout: Duration, userIds: List<String>): Completable {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMapCompletable {
                // The period goes in the Request's mutePeriod field; for example, a five-minute
                // Duration sends 300000.
                it.muteChannelMembers(channelId, ChannelMembershipApi.Request(userIds, mutePeriod = timeout.millis)).ignoreElement()
            }
    }

    /**
     * Mutes the whole channel: the Request carries only mutePeriod and no user ids.
     */
    fun muteChannel(channelId: String, timeout: Duration): Completable {
        return AmityHttpClient.get(ChannelMembershipApi::class)
            .flatMapCompletable {
                // For example, a 30-second Duration sends mutePeriod 30000, and the reply is
                // discarded as it is for member mutes.
                it.muteChannel(channelId, ChannelMembershipApi.Request(mutePeriod = timeout.millis)).ignoreElement()
            }
    }
}
