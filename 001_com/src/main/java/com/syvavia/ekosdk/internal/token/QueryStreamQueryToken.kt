package com.syvavia.ekosdk.internal.token

import co.amity.rxremotemediator.AmityQueryToken
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator

/**
 * One fetched page of the query that [keyCreator] describes: the tokens of the next and previous
 * pages and the ids of the rows the page holds, in server order.
 */
open class QueryStreamQueryToken(
    keyCreator: QueryStreamKeyCreator,
    next: String?,
    previous: String?,
    ids: List<String>,
) : AmityQueryToken(keyCreator.toMap(), next, previous, ids)
