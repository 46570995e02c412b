/*
 * Community events: each carries the communities with the memberships, categories, users and files
 * they refer to, stored as a community answer is, so live communities, member lists and community
 * lists show the change.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.api.core.AmityCoreClient
import com.elvivik.socialcloud.sdk.social.data.community.CommunityLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import kotlin.reflect.KClass

internal abstract class CommunityEventListener : MqttEventListener<CommunityListQueryDto>() {

    override val type: KClass<CommunityListQueryDto> = CommunityListQueryDto::class

    /**
     * An event goes to every subscriber alike, so whether the current user has joined comes from
     * the current user's membership in it, else from the stored community.
     */
    override fun processEvent(dto: CommunityListQueryDto) {
        val userId = AmityCoreClient.getUserId()
        val local = CommunityLocalDataStore()
        dto.communities = dto.communities?.map { community ->
            val mine = dto.communityUsers?.lastOrNull { it.communityId == community.communityId && it.userId == userId }
            community.copy(isJoined = mine?.let { it.communityMembership == "member" }
                ?: community.communityId?.let { local.getCommunityById(it)?.isJoined } ?: false)
        }
        CommunityQueryPersister().persist(dto).blockingAwait()
    }
}

internal class CommunityUpdated : CommunityEventListener() {
    override val eventName: String = "community.updated"
}

internal class CommunityDeleted : CommunityEventListener() {
    override val eventName: String = "community.deleted"
}

internal class CommunityJoined : CommunityEventListener() {
    override val eventName: String = "community.joined"
}

internal class CommunityLeft : CommunityEventListener() {
    override val eventName: String = "community.left"
}

internal class CommunityUserAdded : CommunityEventListener() {
    override val eventName: String = "community.userAdded"
}

internal class CommunityUserRemoved : CommunityEventListener() {
    override val eventName: String = "community.userRemoved"
}

internal class CommunityUserBanned : CommunityEventListener() {
    override val eventName: String = "community.userBanned"
}

internal class CommunityUserUnbanned : CommunityEventListener() {
    override val eventName: String = "community.userUnbanned"
}

internal class CommunityRoleAdded : CommunityEventListener() {
    override val eventName: String = "community.roleAdded"
}

internal class CommunityRoleRemoved : CommunityEventListener() {
    override val eventName: String = "community.roleRemoved"
}
