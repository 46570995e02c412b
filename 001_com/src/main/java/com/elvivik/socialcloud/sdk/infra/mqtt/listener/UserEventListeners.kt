/*
 * User events: each carries the changed users with their files, which replace the stored ones, so
 * live users and user lists show the change.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.core.data.user.UserQueryPersister
import com.syvavia.ekosdk.internal.api.dto.EkoUserListDto
import kotlin.reflect.KClass

internal abstract class UserEventListener : MqttEventListener<EkoUserListDto>() {

    override val type: KClass<EkoUserListDto> = EkoUserListDto::class

    override fun processEvent(dto: EkoUserListDto) {
        UserQueryPersister().persist(dto).blockingAwait()
    }
}

internal class UserUpdated : UserEventListener() {
    override val eventName: String = "user.updated"
}

internal class UserFlagged : UserEventListener() {
    override val eventName: String = "user.flagged"
}

internal class UserUnflagged : UserEventListener() {
    override val eventName: String = "user.unflagged"
}

internal class UserFlagCleared : UserEventListener() {
    override val eventName: String = "user.flagCleared"
}

internal class UserDeleted : UserEventListener() {
    override val eventName: String = "user.deleted"
}
