/*
 * Wraps the community member endpoints. Each call gets CommunityApi from AmityHttpClient and
 * returns the raw list answer for the caller to store. Adding, role-adding, banning and unbanning
 * send their lists in a body map; the two removals pass them as separate arguments.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.data.community.CommunityApi
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import io.reactivex.rxjava3.core.Single

class CommunityMembershipRemoteDataStore {

    /**
     * Unlike the helper in CommunityRemoteDataStore, this one is fixed to CommunityListQueryDto,
     * so each endpoint here is typed to answer with a community list response.
     */
    private fun call(request: (CommunityApi) -> Single<CommunityListQueryDto>): Single<CommunityListQueryDto> =
        AmityHttpClient.get(CommunityApi::class).flatMap(request)

    /**
     * Empty membership and role lists are left out, so they do not narrow the list.
     */
    fun queryCommunityUsers(
        communityId: String,
        memberships: List<String>?,
        roles: List<String>?,
        search: String?,
        sortBy: String?,
        options: QueryOptionsRequestParams,
    ): Single<CommunityListQueryDto> = call {
        // For example, memberships = [] is sent as null, while [member] is sent as is. search and
        // sortBy go out unchanged, and only limit and token come from options.
        it.queryCommunityUsers(communityId, memberships?.ifEmpty { null }, roles?.ifEmpty { null }, search, sortBy, options.limit, options.token)
    }

    /**
     * A search is the same query with keyword sent as search and no sort.
     */
    fun searchCommunityUsers(
        communityId: String,
        keyword: String?,
        memberships: List<String>?,
        roles: List<String>?,
        options: QueryOptionsRequestParams,
    ): Single<CommunityListQueryDto> = queryCommunityUsers(communityId, memberships, roles, keyword, null, options)

    fun addUsers(communityId: String, userIds: List<String>) = call { it.addUsers(communityId, mapOf("userIds" to userIds)) }

    /**
     * removeUsers and removeRoles pass the lists directly instead of in a body map.
     */
    fun removeUsers(communityId: String, userIds: List<String>) = call { it.removeUsers(communityId, userIds) }

    fun addRoles(communityId: String, roles: List<String>, userIds: List<String>) =
        call { it.addRoles(communityId, mapOf("roles" to roles, "userIds" to userIds)) }

    fun removeRoles(communityId: String, roles: List<String>, userIds: List<String>) = call { it.removeRoles(communityId, roles, userIds) }

    fun banUsers(communityId: String, userIds: List<String>) = call { it.banUsers(communityId, mapOf("userIds" to userIds)) }

    fun unbanUsers(communityId: String, userIds: List<String>) = call { it.unbanUsers(communityId, mapOf("userIds" to userIds)) }
}
