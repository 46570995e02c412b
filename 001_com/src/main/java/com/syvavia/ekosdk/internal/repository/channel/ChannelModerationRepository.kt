/*
 * Wraps channel moderation actions as RxJava calls over EkoSocket. Role and ban changes send a
 * request through Call.create with ChannelAndMemberSingleConverter, then pass the result to a new
 * ChannelRepository, first through attachDataToChannel and then mapToExternalModel, to produce an
 * AmityChannel. Mute and rate-limit changes go through EkoSocket.rpc and discard the reply, so
 * callers see only completion or error. Each undo operation reuses its setter with zero values.
 * The class holds no state, so calls can run in any order.
 */
package com.syvavia.ekosdk.internal.repository.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipPrivileges
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ChannelAndMemberSingleConverter
import com.syvavia.ekosdk.internal.api.socket.call.ChannelMemberPermissionsConverter
import com.syvavia.ekosdk.internal.api.socket.request.ChannelAddRoleRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelBanUserRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelMembershipGetPermissionsRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelRemoveRoleRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelSetMutedRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelSetMutedUsersRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelSetRateLimitRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelUnbanUserRequest

import io.reactivex.Completable
import io.reactivex.Single

import org.joda.time.Duration

@Suppress("FunctionName")
internal class ChannelModerationRepository {

    /**
     * The Single emits whatever ChannelMemberPermissionsConverter builds from the socket response
     * for this channel, and nothing is stored locally.
     */
    fun getPrivileges(channelId: String): Single<AmityChannelMembershipPrivileges> {
        return ChannelMembershipGetPermissionsRequest(channelId)
                        .let { request ->
                            val responseConverter = ChannelMemberPermissionsConverter()
                            EkoSocket.call(Call.create(request, responseConverter))
                        }
    }

    fun addRole(channelId: String, role: String, userIds: List<String>): Single<AmityChannel> {
        // A fresh ChannelRepository is created on each call. The two map steps must stay in this
        // order, because mapToExternalModel receives the output of attachDataToChannel.
        val channelRepository = ChannelRepository()
        return ChannelAddRoleRequest(channelId, role, userIds)
                        .let { request ->
                            val responseConverter = ChannelAndMemberSingleConverter()
                            EkoSocket.call(Call.create(request, responseConverter))
                        }
                        .map {
                            channelRepository.attachDataToChannel(it)
                        }
                        .map {
                            channelRepository.mapToExternalModel(it)
                        }

    }

    fun removeRole(channelId: String, role: String, userIds: List<String>): Single<AmityChannel> {
        val channelRepository = ChannelRepository()
        return ChannelRemoveRoleRequest(channelId, role, userIds)
                .let { request ->
                    val responseConverter = ChannelAndMemberSingleConverter()
                    EkoSocket.call(Call.create(request, responseConverter))
                }
            .map {
                channelRepository.attachDataToChannel(it)
            }
            .map {
                channelRepository.mapToExternalModel(it)
            }
    }

    /**
     * The timeout travels as milliseconds, so a 30-second Duration is sent as 30000. The call to
     * ignoreElement drops the rpc payload, leaving only success or failure.
     */
    fun muteUsers(channelId: String, timeout: Duration, userIds: List<String>): Completable {
        return ChannelSetMutedUsersRequest(channelId, timeout.millis, userIds)
                .let { request -> EkoSocket.rpc(request) }
                .ignoreElement()

    }

    fun unmuteUsers(channelId: String, userIds: List<String>): Completable {
        // Unmuting is sent as a mute with a zero timeout, so any change to how muteUsers encodes
        // the timeout also changes unmuting.
        return muteUsers(channelId, Duration.ZERO, userIds)
    }

    /**
     * This takes no user list, so it applies to the channel as a whole, and its timeout is sent in
     * milliseconds just as in muteUsers.
     */
    fun muteChannel(channelId: String, timeout: Duration): Completable {
        return ChannelSetMutedRequest(channelId, timeout.millis)
                .let { request -> EkoSocket.rpc(request) }
                .ignoreElement()
    }

    fun unmuteChannel(channelId: String) : Completable {
        // Unmuting the channel is sent as muteChannel with Duration.ZERO, so the request carries a
        // timeout of 0.
        return muteChannel(channelId, Duration.ZERO)
    }

    /**
     * Both durations are converted to milliseconds, while the message count is sent unchanged. For
     * example, 5 messages in a 60-second window with a 10-second timeout sends 10000, 5 and 60000.
     */
    fun rateLimit(channelId: String, timeout: Duration, numberOfMessagesInWindow: Long, rateLimitWindow: Duration): Completable {
        return ChannelSetRateLimitRequest(channelId, timeout.millis, numberOfMessagesInWindow, rateLimitWindow.millis).let { request -> EkoSocket.rpc(request)}.ignoreElement()
    }

    fun removeRateLimit(channelId: String) : Completable {
        // Removal sends zero for the timeout, the message count and the window through the same
        // request used to set a limit.
        return rateLimit(channelId, Duration.ZERO, 0, Duration.ZERO)
    }

    /**
     * Banning follows the same pipeline as addRole, and the caller receives the channel as rebuilt
     * from the response.
     */
    fun banUsers(channelId: String, userIds: List<String>): Single<AmityChannel> {
        val channelRepository = ChannelRepository()
        return ChannelBanUserRequest(channelId, userIds)
                .let { request ->
                    val responseConverter = ChannelAndMemberSingleConverter()
                    EkoSocket.call(Call.create(request, responseConverter))
                }
                .map {
                    channelRepository.attachDataToChannel(it)
                }
                .map {
                    channelRepository.mapToExternalModel(it)
                }
    }

    /**
     * Unbanning mirrors banUsers, differing only in the request type sent.
     */
    fun unbanUsers(channelId: String, userIds: List<String>): Single<AmityChannel> {
        val channelRepository = ChannelRepository()
        return ChannelUnbanUserRequest(channelId, userIds)
                .let { request ->
                    val responseConverter = ChannelAndMemberSingleConverter()
                    EkoSocket.call(Call.create(request, responseConverter))
                }
                .map {
                    channelRepository.attachDataToChannel(it)
                }
                .map {
                    channelRepository.mapToExternalModel(it)
                }
    }
}
