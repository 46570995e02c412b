/*
 * Room DAO over the reaction table that also serves as an AmityPagingDao, feeding paged reaction
 * lists from a caller-built query. It finds a user's reactions on a reference and deletes one
 * reaction by reference, user and reaction name.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import co.amity.rxremotemediator.AmityPagingDao
import co.amity.rxremotemediator.AmityPagingId
import com.elvivik.socialcloud.sdk.core.domain.session.ActiveUserIdGetUseCase
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity

@Dao
abstract class EkoReactionDao : EkoObjectDao<EkoReactionEntity>(), AmityPagingDao<EkoReactionEntity> {

    @Query("SELECT * FROM reaction WHERE referenceType = :referenceType AND referenceId = :referenceId AND userId = :userId")
    abstract fun getAllByUserNow(referenceType: String, referenceId: String, userId: String): List<EkoReactionEntity>

    /** The current user's reactions on a reference. */
    fun getAllMyReactionsByReferenceTypeAndReferenceIdNow(referenceType: String, referenceId: String): List<EkoReactionEntity> =
        getAllByUserNow(referenceType, referenceId, ActiveUserIdGetUseCase().execute())

    /**
     * Only rows matching all four values go; the user's other reactions on the reference stay.
     */
    @Query("DELETE FROM reaction WHERE referenceId = :referenceId AND referenceType = :referenceType AND userId = :userId AND reactionName = :reactionName")
    abstract fun deleteByPrimaryKey(referenceId: String, referenceType: String, userId: String, reactionName: String)

    /**
     * Observes both reaction and amity_paging_id, so the PagingSource is invalidated when
     * reactions or the stored paging ids change.
     */
    @RawQuery(observedEntities = [EkoReactionEntity::class, AmityPagingId::class])
    abstract fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, EkoReactionEntity>

    @Query("DELETE FROM reaction")
    abstract override fun deleteAll()
}
