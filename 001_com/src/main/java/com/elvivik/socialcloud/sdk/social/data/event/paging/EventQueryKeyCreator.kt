/*
 * Turns one set of event query filters into a SQL-style filter string and a key/value map for the
 * dynamic query stream. getFilterQuery builds its condition text from origin type, origin id,
 * status and type only. toMap carries every filter that is set, plus the sort and order options,
 * so the two outputs describe the query at different widths.
 */
package com.elvivik.socialcloud.sdk.social.data.event.paging

import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventOrderOption
import com.elvivik.socialcloud.sdk.api.social.event.query.AmityEventSortOption
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventOriginType
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventStatus
import com.elvivik.socialcloud.sdk.model.social.event.AmityEventType
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

class EventQueryKeyCreator(
    private val originType: AmityEventOriginType?,
    private val originId: String?,
    private val userId: String?,
    private val status: AmityEventStatus?,
    private val type: AmityEventType?,
    private val onlyAttendee: Boolean?,
    private val excludeOwnEvents: Boolean?,
    private val sortBy: AmityEventSortOption,
    private val orderBy: AmityEventOrderOption,
) : DynamicQueryStreamKeyCreator {

    /**
     * Each non-null filter adds one equality condition, and the conditions are joined with AND.
     * When every filter is null the result is 1=1, which matches all rows, so callers never get an
     * empty clause.
     */
    override fun getFilterQuery(): String {
        
        val conditions = mutableListOf<String>()        
        originType?.let { conditions.add("originType = '${it.apiKey}'") }
        // Quotes are doubled so the id stays inside its string literal
        originId?.let { conditions.add("originId = '${it.replace("'", "''")}'") }
        status?.let { conditions.add("status = '${it.apiKey}'") }
        type?.let { conditions.add("type = '${it.apiKey}'") }
        return if (conditions.isNotEmpty()) {
            conditions.joinToString(" AND ")
        } else {
            "1=1"
        }
        
    }

    override fun optionalFilterQuery(): String? {
        return super.optionalFilterQuery()
    }

    /**
     * Null filters are left out rather than stored. sortBy and orderBy are non-null, so they are
     * present in every map.
     */
    override fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()

        originType?.let { map["originType"] = it.apiKey }
        originId?.let { map["originId"] = it }
        userId?.let { map["userId"] = it }
        status?.let { map["status"] = it.apiKey }
        type?.let { map["type"] = it.apiKey }
        onlyAttendee?.let { map["onlyAttendee"] = it }
        excludeOwnEvents?.let { map["excludeOwnEvents"] = it }
        map["sortBy"] = sortBy.value
        map["orderBy"] = orderBy.value

        return map
    }
}
