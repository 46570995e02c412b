// Stands in for outside code that no registry serves (co.amity.rxremotemediator): the DAO that keeps
// the page tokens and item ids of paged queries.
package co.amity.rxremotemediator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class AmityQueryTokenDao {

    @Query("SELECT * FROM amity_query_token WHERE hash = :hash AND nonce = :nonce ORDER BY pageNumber DESC LIMIT 1")
    abstract fun getLastToken(hash: Int, nonce: Int): AmityQueryTokenEntity?

    @Query("SELECT MAX(position) FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun getLastPosition(hash: Int, nonce: Int): Int?

    @Query("SELECT MIN(position) FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun getFirstPosition(hash: Int, nonce: Int): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertToken(token: AmityQueryTokenEntity)

    /** An id already listed keeps its place. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertPagingIds(ids: List<AmityPagingId>)

    @Query("DELETE FROM amity_query_token WHERE hash = :hash AND nonce = :nonce")
    abstract fun deleteTokens(hash: Int, nonce: Int)

    @Query("DELETE FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun deletePagingIds(hash: Int, nonce: Int)

    /** Forgets every page of the query. */
    @Transaction
    open fun clear(hash: Int, nonce: Int) {
        deleteTokens(hash, nonce)
        deletePagingIds(hash, nonce)
    }

    /** Starts the query over from its first [page]. */
    @Transaction
    open fun saveFirstPage(hash: Int, nonce: Int, page: AmityQueryToken) {
        clear(hash, nonce)
        insertToken(AmityQueryTokenEntity(hash, nonce, 1, page.next, page.previous))
        insertPagingIds(page.primaryKeys.mapIndexed { i, id -> AmityPagingId(hash, nonce, id, i) })
    }

    /** Adds [page] after the last page stored. */
    @Transaction
    open fun saveNextPage(hash: Int, nonce: Int, page: AmityQueryToken) {
        val pageNumber = (getLastToken(hash, nonce)?.pageNumber ?: 0) + 1
        val start = (getLastPosition(hash, nonce) ?: -1) + 1
        insertToken(AmityQueryTokenEntity(hash, nonce, pageNumber, page.next, page.previous))
        insertPagingIds(page.primaryKeys.mapIndexed { i, id -> AmityPagingId(hash, nonce, id, start + i) })
    }

    /** Puts [id] before every item of the query, unless it is listed already. */
    @Transaction
    open fun insertOnTop(hash: Int, nonce: Int, id: String) {
        insertPagingIds(listOf(AmityPagingId(hash, nonce, id, (getFirstPosition(hash, nonce) ?: 0) - 1)))
    }
}
