/*
 * Keeps channel_role rows, one per role of a user in a channel, matching the memberships; replace
 * clears the old rows and then writes the current ones in one transaction.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.entity.ChannelRoleEntity

@Dao
abstract class ChannelRoleDao {

    @Query("DELETE FROM channel_role WHERE channelId = :channelId AND userId = :userId")
    abstract fun delete(channelId: String, userId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(roles: List<ChannelRoleEntity>)

    /**
     * Makes each membership's roles the only roles of its user in its channel.
     */
    @Transaction
    open fun replace(memberships: List<ChannelMembershipEntity>) {
        // Clearing comes first, so a membership with no roles ends with no rows.
        memberships.forEach { delete(it.channelId, it.userId) }
        // Roles [mod, admin] for (c, u) give the rows (c, u, mod) and (c, u, admin).
        insert(memberships.flatMap { m -> m.roles.map { ChannelRoleEntity(m.channelId, m.userId, it) } })
    }
}
