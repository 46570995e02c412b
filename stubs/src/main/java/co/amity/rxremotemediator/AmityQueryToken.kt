// Stands in for outside code that no registry serves (co.amity.rxremotemediator): what a fetched
// page tells its mediator, and the stored token of a query's last page.
package co.amity.rxremotemediator

import androidx.room.Entity

/** A fetched page: the tokens of the pages after and before it, and its item ids in order. */
open class AmityQueryToken(val next: String?, val previous: String?, val primaryKeys: List<String>)

/** The tokens of page [pageNumber] (1 for the first) of the query keyed by [hash] and [nonce]. */
@Entity(tableName = "amity_query_token", primaryKeys = ["hash", "nonce", "pageNumber"])
class AmityQueryTokenEntity(val hash: Int, val nonce: Int, val pageNumber: Int, val next: String?, val previous: String?)
