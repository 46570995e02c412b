package com.syvavia.ekosdk.internal.keycreator

/**
 * Identifies one stream query by the statuses it asks for; stored streams are narrowed to those
 * statuses and to the ones not deleted.
 */
internal class StreamKeyCreator(private val statuses: List<String>) : DynamicQueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> = mapOf("statuses" to statuses.sorted())

    override fun getFilterQuery(): String =
        "stream.status in (${statuses.toSqlArray()}) and stream.isDeleted = 0"
}
