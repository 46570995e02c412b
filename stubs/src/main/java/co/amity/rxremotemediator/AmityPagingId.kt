// Stands in for outside code that no registry serves (co.amity.rxremotemediator): the stored ids of
// the items a paged query has fetched, in server order.
package co.amity.rxremotemediator

import androidx.room.Entity

/**
 * One item [id] of the query keyed by [hash] (of its parameters) and [nonce] (of its kind), at
 * [position] in the list; a smaller position comes first.
 */
@Entity(tableName = "amity_paging_id", primaryKeys = ["hash", "nonce", "id"])
class AmityPagingId(val hash: Int, val nonce: Int, val id: String, val position: Int)

/** The key of a query's parameters: stable across runs, as it is stored. */
fun pagingHash(queryParameters: Map<String, Any?>): Int = queryParameters.toSortedMap().toString().hashCode()
