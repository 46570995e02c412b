package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

@Dao
abstract class CommunityMembershipDao : EkoObjectDao<CommunityMembershipEntity>() {

    @Query("SELECT * from community_membership where communityId = :communityId and userId = :userId LIMIT 1")
    abstract fun getByCommunityIdAndUserIdNow(communityId: String, userId: String): CommunityMembershipEntity?

    @Query("SELECT * from community_membership where communityId = :communityId and userId = :userId LIMIT 1")
    abstract fun observeById(communityId: String, userId: String): Flowable<List<CommunityMembershipEntity>>

    /** The user's membership in the community, or one with no permissions while none is stored. */
    fun getById(communityId: String, userId: String): Flowable<CommunityMembershipEntity> =
        observeById(communityId, userId).map { it.firstOrNull() ?: CommunityMembershipEntity() }

    /**
     * The membership of [communityId] last changed after [now], in [memberships], that is not yet
     * in the pages of the query of [hash] and [nonce].
     */
    @Query(
        "SELECT * from community_membership where communityId = :communityId" +
            " and communityMembership in (:memberships)" +
            " and updatedAt > :now" +
            " and userId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = :hash and amity_paging_id.nonce = :nonce)" +
            " order by updatedAt desc limit 1"
    )
    abstract fun getLatestMembership(communityId: String, memberships: List<String>, hash: Int, nonce: Int, now: DateTime): Flowable<CommunityMembershipEntity>

    @Query("DELETE from community_membership")
    abstract override fun deleteAll()
}
