package com.elvivik.socialcloud.sdk.social.community

/**
 * A sorting direction, with the keyword that SQL ORDER BY takes for it.
 */
enum class AmityQuerySortingOrder(val sqlOrder: String) {
    ASC("ASC"),
    DESC("DESC")
}
