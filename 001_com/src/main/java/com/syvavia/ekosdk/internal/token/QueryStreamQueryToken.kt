package com.syvavia.ekosdk.internal.token

import co.amity.rxremotemediator.AmityQueryToken
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator

/**
 * One fetched page of the query that [keyCreator] describes: the tokens of the next and previous
 * pages and the ids of its items, in server order.
 */
open class QueryStreamQueryToken(
    val keyCreator: QueryStreamKeyCreator,
    next: String?,
    previous: String?,
    ids: List<String>
) : AmityQueryToken(next, previous, ids)
