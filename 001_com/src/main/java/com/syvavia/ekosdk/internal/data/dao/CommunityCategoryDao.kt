/*
 * Reads category entities from community_category and keeps the community-to-category links in the
 * separate category table, replacing the links of a set of communities in one transaction.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.elvivik.socialcloud.sdk.entity.social.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.entity.CommunityCategoryIdEntity

@Dao
abstract class CommunityCategoryDao : EkoObjectDao<CommunityCategoryEntity>() {

    @Query("SELECT * from community_category where categoryId in (:categoryIds)")
    abstract fun getByIdsNow(categoryIds: List<String>): List<CommunityCategoryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCommunityCategoryIds(ids: List<CommunityCategoryIdEntity>)

    @Query("DELETE from category where communityId in (:communityIds)")
    abstract fun deleteCommunityCategoryIds(communityIds: List<String>)

    /**
     * Makes [ids] the only categories of the communities they name and of [communityIds].
     */
    @Transaction
    open fun replaceCommunityCategoryIds(communityIds: List<String>, ids: List<CommunityCategoryIdEntity>) {
        // Communities in communityIds that no entry names lose all their links. For example,
        // communityIds [a] with entries (b, x) and (b, y) clears a and b, then links b to x and y.
        deleteCommunityCategoryIds((communityIds + ids.map { it.communityId }).distinct())
        insertCommunityCategoryIds(ids)
    }

    /**
     * Clears only community_category; the links in category stay.
     */
    @Query("DELETE from community_category")
    abstract override fun deleteAll()
}
