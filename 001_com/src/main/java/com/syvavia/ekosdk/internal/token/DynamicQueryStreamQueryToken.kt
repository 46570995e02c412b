package com.syvavia.ekosdk.internal.token

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

/**
 * A fetched page of a query whose cached rows are narrowed by the key creator's SQL filter.
 */
class DynamicQueryStreamQueryToken(
    keyCreator: DynamicQueryStreamKeyCreator,
    nextToken: String?,
    prevToken: String?,
    matchedIds: List<String>,
) : QueryStreamQueryToken(keyCreator, nextToken, prevToken, matchedIds)
