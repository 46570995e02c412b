// Stand-in for the outside co.amity.rxremotemediator library (not served by any registry): the id of a
// row that a paged query fetched, at its position in the server's order.
package co.amity.rxremotemediator

import androidx.room.Entity

@Entity(tableName = "amity_paging_id", primaryKeys = ["hash", "nonce", "id"])
class AmityPagingId(val hash: Int, val nonce: Int, val id: String, val position: Int) {

    companion object {
        /**
         * The key of one query: equal parameter maps give equal hashes within the process.
         */
        @JvmStatic
        fun hash(queryParameters: Map<String, Any?>): Int = queryParameters.hashCode()
    }
}
