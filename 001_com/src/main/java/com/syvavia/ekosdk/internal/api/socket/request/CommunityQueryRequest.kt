/*
 * Holds a Gson-serializable community query: optional search and filter fields, with the paging
 * limit and token nested in options.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.google.gson.annotations.SerializedName

internal data class CommunityQueryRequest @JvmOverloads constructor(
        @SerializedName("keyword") val keyword: String? = null,
        @SerializedName("categoryId") val categoryId: String? = null,
        val filter: String? = null,
        val sortBy: String? = null,
        val isDeleted: Boolean? = null,
        val options: CommunityQueryOptions = CommunityQueryOptions()
) {
    data class CommunityQueryOptions(
            val limit: Int? = null,
            val token: String? = null
    )
}
