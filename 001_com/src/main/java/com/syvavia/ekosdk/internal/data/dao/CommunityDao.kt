/*
 * Room access to community rows: lookups by id, a soft delete, and a live query for the newest
 * community that is not yet paged.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

@Dao
abstract class CommunityDao : EkoObjectDao<CommunityEntity>() {

    @Query("SELECT * from community where communityId = :communityId LIMIT 1")
    abstract fun getByIdNow(communityId: String): CommunityEntity?

    @Query("SELECT * from community where communityId = :communityId LIMIT 1")
    abstract fun observe(communityId: String): Flowable<CommunityEntity>

    /**
     * Ids with no stored row are simply absent; there is no ORDER BY, so the order is unspecified.
     */
    @Query("SELECT * from community where communityId in (:communityIds)")
    abstract fun getByIdsNow(communityIds: List<String>): List<CommunityEntity>

    /**
     * The community last changed after [now] that matches the filter and is not yet in the pages
     * of the query of [hash] and [nonce].
     */
    @Query(
        "SELECT * from community where" +
            " case when :categoryId is not null then community.communityId in (SELECT communityId from category where categoryId = :categoryId) else 1 end" +
            " and case when :isJoined is not null then community.isJoined = :isJoined else 1 end" +
            " and case when :isDeleted is not null then community.isDeleted = :isDeleted else 1 end" +
            " and community.updatedAt > :now" +
            " and community.communityId not in (SELECT amity_paging_id.id from amity_paging_id where amity_paging_id.hash = :hash and amity_paging_id.nonce = :nonce)" +
            " order by community.updatedAt desc limit 1"
    )
    /**
     * Each null filter turns itself off through its "case … else 1" branch. updatedAt > :now keeps
     * only rows changed after now. The Flowable queries again on writes to community, category or
     * amity_paging_id, and emits nothing while no row matches.
     */
    abstract fun getLatestCommunity(categoryId: String?, isJoined: Boolean?, isDeleted: Boolean?, hash: Int, nonce: Int, now: DateTime): Flowable<CommunityEntity>

    /**
     * The row stays; getLatestCommunity with isDeleted = false then leaves it out.
     */
    @Query("UPDATE community set isDeleted = 1 where communityId = :communityId")
    abstract fun markDeleted(communityId: String)

    @Query("DELETE from community")
    abstract override fun deleteAll()
}
