package com.syvavia.ekosdk.internal.keycreator

/**
 * Identifies one room query; stored rooms are narrowed to its statuses, its types (all when null)
 * and, unless null, its deletion state. The sort only orders the rows.
 */
internal class RoomKeyCreator(
    private val statuses: List<String>,
    private val types: List<String>?,
    private val isDeleted: Boolean?,
    private val sortBy: String?,
) : DynamicQueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> = mapOf(
        "statuses" to statuses.sorted(),
        "types" to (types?.sorted() ?: emptyList()),
        "isDeleted" to (isDeleted?.toString() ?: "null"),
        "sortBy" to (sortBy ?: ""),
    )

    override fun getFilterQuery(): String = listOfNotNull(
        "room.status in (${statuses.toSqlArray()})",
        types?.takeIf { it.isNotEmpty() }?.let { "room.type in (${it.toSqlArray()})" },
        isDeleted?.let { "room.isDeleted = ${if (it) 1 else 0}" },
    ).joinToString(" and ")
}
