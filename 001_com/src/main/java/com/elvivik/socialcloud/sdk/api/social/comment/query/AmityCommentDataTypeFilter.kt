package com.elvivik.socialcloud.sdk.api.social.comment.query

import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment

/**
 * Narrows a comment list by data types: [Any] keeps comments with any of them, [Exact] those with
 * exactly them.
 */
sealed class AmityCommentDataTypeFilter(val dataTypes: List<AmityComment.DataType>, val matchType: String) {
    class Any(dataTypes: List<AmityComment.DataType>) : AmityCommentDataTypeFilter(dataTypes, "any")
    class Exact(dataTypes: List<AmityComment.DataType>) : AmityCommentDataTypeFilter(dataTypes, "exact")
}
