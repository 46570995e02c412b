// Stand-in for the outside co.amity.rxremotemediator library (not served by any registry): keeps each
// query's fetched ids and its latest page token.
package co.amity.rxremotemediator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class AmityQueryTokenDao {

    @Query("SELECT * FROM amity_query_token WHERE hash = :hash AND nonce = :nonce LIMIT 1")
    abstract fun getToken(hash: Int, nonce: Int): AmityQueryTokenEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertToken(token: AmityQueryTokenEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPagingIds(ids: List<AmityPagingId>)

    @Query("DELETE FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun deletePagingIds(hash: Int, nonce: Int)

    @Query("SELECT COALESCE(MAX(position) + 1, 0) FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun nextPosition(hash: Int, nonce: Int): Int

    @Query("SELECT COALESCE(MIN(position), 0) FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun firstPosition(hash: Int, nonce: Int): Int

    @Query("SELECT id FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun pagingIds(hash: Int, nonce: Int): List<String>

    /**
     * Records those of [ids] that the query [hash] and [nonce] does not hold yet before the ones it
     * holds, keeping the pages and the next token as they are.
     */
    @Transaction
    open fun prependPagingIds(hash: Int, nonce: Int, ids: List<String>) {
        val held = pagingIds(hash, nonce).toSet()
        val added = ids.filter { it !in held }
        val start = firstPosition(hash, nonce) - added.size
        insertPagingIds(added.mapIndexed { i, id -> AmityPagingId(hash, nonce, id, start + i) })
    }

    /**
     * Records [token]'s ids after those already recorded for the query [hash] and [nonce], or in their
     * place when [first] (a refresh), and keeps its page tokens for the next page.
     */
    @Transaction
    open fun savePage(hash: Int, nonce: Int, token: AmityQueryToken, first: Boolean) {
        if (first) deletePagingIds(hash, nonce)
        val start = nextPosition(hash, nonce)
        insertPagingIds(token.primaryKeys.mapIndexed { i, id -> AmityPagingId(hash, nonce, id, start + i) })
        insertToken(AmityQueryTokenEntity(hash, nonce, token.next, token.previous))
    }
}
