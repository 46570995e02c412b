package com.elvivik.socialcloud.sdk.infra.retrofit.request

import com.google.gson.annotations.SerializedName

/**
 * The paging options of a list request: the page size for the first page, or the token of a later
 * page.
 */
data class QueryOptionsRequestParams(
    @SerializedName("limit")
    val limit: Int? = null,
    @SerializedName("token")
    val token: String? = null
)
