/*
 * Gives paging DAOs a way to build their SQLite query from a DynamicQueryStreamKeyCreator instead
 * of raw maps. The key creator supplies both the query parameters and an extra filter clause, and
 * everything ends up in AmityPagingDao's shared query builder. The inherited builder is overridden
 * only to mark it deprecated.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

interface DynamicQueryStreamPagingDao<Entity> : AmityPagingDao<Entity> {

    /**
     * toMap() becomes queryParameters and getFilterQuery() becomes additionalFilter. The other
     * arguments pass through unchanged, with additionalPrimaryKeys defaulting to empty and
     * sortColumn to null. This call goes through the deprecated override below, which forwards to
     * the inherited implementation.
     */
    fun generateQueryStreamSQL(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any?> = emptyMap(),
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
        order: AmityPagingDao.Order,
        sortColumn: String? = null,
    ): SimpleSQLiteQuery = generateSqlQuery(
        tableName = tableName,
        primaryKeyColumnName = primaryKeyColumnName,
        additionalPrimaryKeys = additionalPrimaryKeys,
        queryParameters = dynamicQueryStreamKeyCreator.toMap(),
        nonce = nonce,
        order = order,
        sortColumn = sortColumn,
        additionalFilter = dynamicQueryStreamKeyCreator.getFilterQuery(),
    )

    fun generateQueryStreamSQL(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any?> = emptyMap(),
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
        order: AmityPagingDao.Order,
        sortColumns: List<AmityPagingDao.Sorting>,
    ): SimpleSQLiteQuery = generateSqlQuery(
        tableName = tableName,
        primaryKeyColumnName = primaryKeyColumnName,
        additionalPrimaryKeys = additionalPrimaryKeys,
        queryParameters = dynamicQueryStreamKeyCreator.toMap(),
        nonce = nonce,
        order = order,
        sortColumns = sortColumns,
        additionalFilter = dynamicQueryStreamKeyCreator.getFilterQuery(),
    )

    /**
     * The body adds no behaviour and hands every argument to AmityPagingDao's default
     * implementation. The annotation makes direct callers get a compiler warning naming
     * generateQueryStreamSQL.
     */
    @Deprecated(message = "use generateQueryStreamSQL")
    override fun generateSqlQuery(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any?>,
        queryParameters: Map<String, Any?>,
        nonce: Int,
        order: AmityPagingDao.Order,
        sortColumn: String?,
        additionalFilter: String?,
    ): SimpleSQLiteQuery {
        return super.generateSqlQuery(
            tableName,
            primaryKeyColumnName,
            additionalPrimaryKeys,
            queryParameters,
            nonce,
            order,
            sortColumn,
            additionalFilter,
        )
    }
}
