/*
 * Lets paging DAOs build their SQLite query from a QueryStreamKeyCreator. The key creator's map
 * becomes the query parameters, and its optional filter becomes an extra clause. The inherited
 * generator is overridden only to mark it deprecated.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao

import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator

interface QueryStreamPagingDao<Entity> : AmityPagingDao<Entity> {

    /**
     * This calls the inherited AmityPagingDao implementation directly, so the deprecated override
     * below isn't involved. Rows are ordered by page position alone (no sortColumn).
     * optionalFilterQuery() supplies additionalFilter.
     */
    fun generateQueryStreamSQL(
        tableName: String,
        primaryKeyColumnName: String,
        additionalPrimaryKeys: Map<String, Any?> = emptyMap(),
        queryStreamKeyCreator: QueryStreamKeyCreator,
        nonce: Int,
        order: AmityPagingDao.Order,
    ): SimpleSQLiteQuery = super.generateSqlQuery(
        tableName = tableName,
        primaryKeyColumnName = primaryKeyColumnName,
        additionalPrimaryKeys = additionalPrimaryKeys,
        queryParameters = queryStreamKeyCreator.toMap(),
        nonce = nonce,
        order = order,
        sortColumn = null,
        additionalFilter = queryStreamKeyCreator.optionalFilterQuery(),
    )

    /**
     * This passes every argument unchanged to AmityPagingDao's default implementation. The
     * annotation only adds a compiler warning that points callers to generateQueryStreamSQL.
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
