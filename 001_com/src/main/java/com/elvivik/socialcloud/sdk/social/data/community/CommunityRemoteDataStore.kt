/*
 * Wraps the community HTTP endpoints. Each method gets CommunityApi from AmityHttpClient and makes
 * one request, returning the raw response DTO without storing anything. Callers such as
 * CommunityRepository store community answers through CommunityQueryPersister. The join request
 * calls return their own DTO types.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.dto.community.JoinRequestActionDto
import com.elvivik.socialcloud.sdk.dto.community.JoinRequestListDto
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.ekosdk.internal.api.AmityHttpClient
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CommunityCreateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommunityUpdateRequest
import io.reactivex.rxjava3.core.Single

class CommunityRemoteDataStore {

    /**
     * AmityHttpClient.get is a Single, so the request lambda runs only once the client is
     * produced. An error in getting the client fails the returned Single without calling the
     * endpoint.
     */
    private fun <T : Any> call(request: (CommunityApi) -> Single<T>): Single<T> =
        AmityHttpClient.get(CommunityApi::class).flatMap(request)

    fun createCommunity(request: CommunityCreateRequest): Single<CommunityListQueryDto> = call { it.createCommunity(request) }

    /**
     * The community id is read from the request and also sent as its own argument.
     */
    fun updateCommunity(request: CommunityUpdateRequest): Single<CommunityListQueryDto> =
        call { it.updateCommunity(request.communityId, request) }

    fun getCommunity(communityId: String): Single<CommunityListQueryDto> = call { it.getCommunity(communityId) }

    fun deleteCommunity(communityId: String): Single<CommunityListQueryDto> = call { it.deleteCommunity(communityId) }

    /**
     * Only limit and token are taken from options. isDeleted defaults to null.
     */
    fun queryCommunities(
        keyword: String?,
        categoryId: String?,
        filter: String?,
        sortBy: String?,
        isDeleted: Boolean? = null,
        options: QueryOptionsRequestParams,
    ): Single<CommunityListQueryDto> =
        call { it.queryCommunities(keyword, categoryId, filter, sortBy, isDeleted, options.limit, options.token) }

    fun getRecommendedCommunities(limit: Int?): Single<CommunityListQueryDto> = call { it.getRecommendedCommunities(limit) }

    fun getTrendingCommunities(limit: Int?): Single<CommunityListQueryDto> = call { it.getTrendingCommunities(limit) }

    fun joinCommunity(communityId: String): Single<CommunityListQueryDto> = call { it.joinCommunity(communityId) }

    fun leaveCommunity(communityId: String): Single<CommunityListQueryDto> = call { it.leaveCommunity(communityId) }

    fun getMyJoinRequests(communityIds: List<String>): Single<JoinRequestListDto> = call { it.getMyJoinRequests(communityIds) }

    /**
     * The user id is sent as a one-entry map under the key userId. declineJoinRequest sends the
     * same shape.
     */
    fun approveJoinRequest(communityId: String, userId: String): Single<JoinRequestActionDto> =
        call { it.approveJoinRequest(communityId, mapOf("userId" to userId)) }

    fun declineJoinRequest(communityId: String, userId: String): Single<JoinRequestActionDto> =
        call { it.declineJoinRequest(communityId, mapOf("userId" to userId)) }
}
