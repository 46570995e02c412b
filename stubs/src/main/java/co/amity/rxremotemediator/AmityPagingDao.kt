// Stands in for outside code that no registry serves (co.amity.rxremotemediator): the base of the
// paging DAOs, which read the stored items of a paged query in its order.
package co.amity.rxremotemediator

import androidx.sqlite.db.SimpleSQLiteQuery

interface AmityPagingDao<Entity> {

    enum class Order { ASC, DESC }

    /**
     * The rows of [tableName] whose [primaryKeyColumnName] is listed for the query (the [nonce] and
     * [queryParameters] its mediator was made with), whose columns equal [additionalPrimaryKeys],
     * and that meet [additionalFilter]; sorted by [sortColumn], or else in the order the back end
     * gave, in [order].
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
    ): SimpleSQLiteQuery {
        val where = mutableListOf("amity_paging_id.hash = ?", "amity_paging_id.nonce = ?")
        additionalPrimaryKeys.keys.forEach { where += "`$tableName`.`$it` = ?" }
        additionalFilter?.takeIf { it.isNotBlank() }?.let { where += "($it)" }
        val sort = sortColumn?.let { "`$tableName`.`$it` ${order.name}, " } ?: ""
        val sql = "SELECT `$tableName`.* FROM `$tableName` INNER JOIN amity_paging_id" +
            " ON `$tableName`.`$primaryKeyColumnName` = amity_paging_id.id" +
            " WHERE ${where.joinToString(" AND ")}" +
            " ORDER BY ${sort}amity_paging_id.position ${order.name}"
        val args = listOf<Any?>(pagingHash(queryParameters), nonce) + additionalPrimaryKeys.values
        return SimpleSQLiteQuery(sql, args.toTypedArray())
    }
}
