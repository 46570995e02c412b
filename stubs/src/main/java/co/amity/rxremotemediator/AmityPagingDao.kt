// Stand-in for the outside co.amity.rxremotemediator library (not served by any registry): the base of
// the paging DAOs, which builds the SQL that reads one query's rows in the order the pages recorded them.
package co.amity.rxremotemediator

import androidx.sqlite.db.SimpleSQLiteQuery

interface AmityPagingDao<Entity> {

    enum class Order { ASC, DESC }

    sealed class Sorting {
        class Column(val tableName: String, val columnName: String, val order: Order) : Sorting()
    }

    /**
     * Sorts by [sortColumn] of [tableName] in [order] when given, else by the page position alone.
     */
    fun generateSqlQuery(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any?> = emptyMap(),
        queryParameters: Map<String, Any?>,
        nonce: Int,
        order: Order,
        sortColumn: String? = null,
        additionalFilter: String? = null,
    ): SimpleSQLiteQuery = generateSqlQuery(
        tableName, primaryKeyColumnName, additionalPrimaryKeys, queryParameters, nonce, order,
        listOfNotNull(sortColumn?.let { Sorting.Column(tableName, it, order) }), additionalFilter
    )

    fun generateSqlQuery(
        tableName: String,
        primaryKeyColumnName: String,
        queryParameters: Map<String, Any?>,
        nonce: Int,
        order: Order,
        additionalFilter: String?,
    ): SimpleSQLiteQuery = generateSqlQuery(
        tableName, primaryKeyColumnName, emptyMap(), queryParameters, nonce, order, emptyList(), additionalFilter
    )

    /**
     * The rows of [tableName] whose primary key the query of [queryParameters] and [nonce] recorded in
     * amity_paging_id, narrowed by [additionalPrimaryKeys] (column = value) and [additionalFilter],
     * ordered by [sortColumns] and then by page position in [order].
     */
    fun generateSqlQuery(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any?> = emptyMap(),
        queryParameters: Map<String, Any?>,
        nonce: Int,
        order: Order,
        sortColumns: List<Sorting>,
        additionalFilter: String? = null,
    ): SimpleSQLiteQuery {
        val keys = additionalPrimaryKeys.keys.joinToString("") { " AND $tableName.$it = ?" }
        val filter = additionalFilter?.takeIf { it.isNotBlank() }?.let { " AND ($it)" } ?: ""
        val sorting = sortColumns.joinToString("") { column ->
            when (column) {
                is Sorting.Column -> "${column.tableName}.${column.columnName} ${column.order}, "
            }
        }
        val sql = "SELECT $tableName.* FROM $tableName, amity_paging_id" +
            " WHERE $tableName.$primaryKeyColumnName = amity_paging_id.id" +
            " AND amity_paging_id.hash = ? AND amity_paging_id.nonce = ?$keys$filter" +
            " ORDER BY ${sorting}amity_paging_id.position $order"
        val args = listOf<Any?>(AmityPagingId.hash(queryParameters), nonce) + additionalPrimaryKeys.values
        return SimpleSQLiteQuery(sql, args.toTypedArray())
    }
}
