package com.syvavia.ekosdk.internal.keycreator

/**
 * A query key whose cached rows are always narrowed by a SQL condition, getFilterQuery().
 */
interface DynamicQueryStreamKeyCreator : QueryStreamKeyCreator {

    fun getFilterQuery(): String

    override fun optionalFilterQuery(): String? = getFilterQuery()
}

/**
 * Renders the strings as the items of a SQL IN list: each one quoted, with its own single quotes
 * doubled, separated by commas.
 */
fun List<String>.toSqlArray(): String = joinToString(",") { "'${it.replace("'", "''")}'" }
