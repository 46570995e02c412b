// Stand-in for the outside co.amity.rxremotemediator library (not served by any registry): one fetched
// page of a query (its parameters, the tokens of the pages beside it and the ids it holds), and the
// stored form of the latest one.
package co.amity.rxremotemediator

import androidx.room.Entity

open class AmityQueryToken(
    val queryParameters: Map<String, Any?>,
    val next: String?,
    val previous: String?,
    val primaryKeys: List<String>,
)

@Entity(tableName = "amity_query_token", primaryKeys = ["hash", "nonce"])
class AmityQueryTokenEntity(val hash: Int, val nonce: Int, val next: String?, val previous: String?)
