package com.elvivik.socialcloud.sdk.api.core.permission

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.core.data.permission.PermissionRepository
import com.elvivik.socialcloud.sdk.model.core.permission.AmityPermission
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.usecase.permission.CommunityPermissionValidatorUseCase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Checks whether the current user holds [permission]; made by AmityCoreClient.hasPermission().
 */
class AmityPermissionValidator(internal val permission: AmityPermission) {

    /**
     * Emits whether the current user holds the permission network-wide (the user's own
     * permissions), again each time they change.
     */
    fun check(): Flowable<Boolean> =
        PermissionRepository().getGlobalPermission(AmityCoreClient.getUserId())
            .map { permission in it }
            .distinctUntilChanged()

    /**
     * The check in a channel: held through the user's membership there or network-wide. With no
     * stored membership the channel is fetched first, which stores it; a failed fetch ends the check
     * with its error.
     */
    fun atChannel(channelId: String) = Scoped {
        val userId = AmityCoreClient.getUserId()
        Completable.defer {
            if (UserDatabase.get().channelMembershipDao().getByChannelIdAndUserIdNow(channelId, userId) != null) Completable.complete()
            else ChannelRepository().fetchAndSave(channelId)
        }.subscribeOn(Schedulers.io()).andThen(
            Flowable.combineLatest(
                PermissionRepository().getChannelPermission(channelId, userId),
                PermissionRepository().getGlobalPermission(userId)
            ) { inChannel, global -> permission in inChannel || permission in global }
        )
    }

    /**
     * The check in a community: held through the user's membership there or network-wide.
     */
    fun atCommunity(communityId: String) = Scoped { CommunityPermissionValidatorUseCase().execute(permission, communityId) }

    /**
     * A permission check in one channel or community.
     */
    class Scoped internal constructor(private val source: () -> Flowable<Boolean>) {

        /**
         * Emits whether the current user holds the permission there, again each time it changes.
         */
        fun check(): Flowable<Boolean> = Flowable.defer(source).distinctUntilChanged()
    }
}
