package com.syvavia.ekosdk.internal.token

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

/**
 * A fetched page of a dynamic query stream, whose list also takes in items made while it is shown.
 */
class DynamicQueryStreamQueryToken(
    keyCreator: DynamicQueryStreamKeyCreator,
    nextToken: String?,
    prevToken: String?,
    matchedIds: List<String>
) : QueryStreamQueryToken(keyCreator, nextToken, prevToken, matchedIds)
