package com.syvavia.ekosdk.internal.keycreator

/**
 * Describes one paged query: toMap() holds the parameters that key its stored page tokens and
 * paging ids, and optionalFilterQuery() an extra SQL condition on the cached rows, if any.
 */
interface QueryStreamKeyCreator {

    fun toMap(): Map<String, Any>

    fun optionalFilterQuery(): String? = null
}
