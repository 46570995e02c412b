/*
 * Persists a follow query DTO by running its mapper inside a Completable, so the mapping runs only
 * when the Completable is subscribed.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowQueryMapper
import io.reactivex.rxjava3.core.Completable

internal class FollowQueryPersister : QueryPersister<EkoFollowQueryDto>() {

    override fun persist(dto: EkoFollowQueryDto): Completable {
        return Completable.fromAction {
            // Any exception the mapper throws reaches subscribers as the Completable's error.
            EkoFollowQueryMapper.MAPPER.map(dto)
        }
    }

}
