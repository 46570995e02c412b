/*
 * Describes one comment query in two forms: a parameter map and an SQL condition over a `comment`
 * table. toMap normalises nulls and orders data-type keys, so filters that list the same types in
 * a different order or with repeats produce equal maps. getFilterQuery joins its conditions in a
 * fixed order: reference, deletion, parent, data types, approval status. The sort option appears
 * only in the map, never in the condition, and every condition requires the approved status.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentDataTypeFilter
import com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.api.social.comment.review.AmityCommentApprovalStatus

class CommentKeyCreator(
    private val referenceId: String,
    private val referenceType: String,
    private val parentId: String?,
    private val isDeleted: Boolean?,
    private val sortOption: AmityCommentSortOption,
    private val dataTypeFilter: AmityCommentDataTypeFilter?
) : DynamicQueryStreamKeyCreator {
    
    override fun toMap(): Map<String, Any> {
        val dataTypeKey = dataTypeFilter?.let {
            // Example: apiKeys "b", "a", "b" become "a,b", giving "${matchType}:a,b" whatever
            // order the filter lists them in.
            val values = it.dataTypes.map { dataType -> dataType.apiKey }.distinct().sorted()
            "${it.matchType}:${values.joinToString(",")}"
        } ?: ""
        
        return mapOf(
            "referenceId" to referenceId,
            "referenceType" to referenceType,
            "parentId" to (parentId ?: ""),
            "isDeleted" to (isDeleted ?: ""),
            "sortOption" to sortOption.apiKey,
            "dataTypes" to dataTypeKey
        )
    }

    override fun getFilterQuery(): String = getConditionStatement(referenceId, referenceType, parentId, isDeleted, dataTypeFilter)

    private fun getConditionStatement(
        referenceId: String,
        referenceType: String,
        parentId: String?,
        isDeleted: Boolean?,
        dataTypeFilter: AmityCommentDataTypeFilter?
    ): String {
        // single quotes are doubled so values stay inside their SQL string literals
        val referenceFilterStatement = "comment.referenceType = '${referenceType.replace("'", "''")}' and comment.referenceId = '${referenceId.replace("'", "''")}'"

        // A null flag adds no clause, so deleted and non-deleted rows both match.
        val isDeletedFilterStatement = when (isDeleted) {
            false -> " and comment.isDeleted = 0"
            true -> " and comment.isDeleted = 1"
            else -> ""
        }

        // A null parent does not mean any parent: it limits results to top-level comments.
        val parentCommentFilter =
            if (parentId == null)
                " and comment.parentId is null"
            else
                " and comment.parentId = '${parentId.replace("'", "''")}'"

        val dataTypeFilterStatement = when (dataTypeFilter) {
            is com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentDataTypeFilter.Any -> {
                // Any-match ORs one like-pattern per type inside parentheses, e.g. keys a and b
                // give " and ( comment.dataTypes like "%a%" or  comment.dataTypes like "%b%" )".
                var statement = " and ("
                dataTypeFilter.dataTypes.forEachIndexed { index, dataType ->
                    statement += " comment.dataTypes like \"%${dataType.apiKey}%\""
                    if (index != dataTypeFilter.dataTypes.lastIndex) {
                        statement += " or "
                    }
                }
                statement += " )"
                statement
            }
            is com.elvivik.socialcloud.sdk.api.social.comment.query.AmityCommentDataTypeFilter.Exact -> {
                // Repeats are removed first, because the comma count below must equal distinct
                // entries minus one.
                val values = dataTypeFilter.dataTypes.map { it.apiKey }.distinct()
                getExactDataTypeFilter(values)
            }
            null -> ""
        }

        // Added unconditionally, so comments in any other approval status are never returned.
        val reviewStatusFilterStatement = " and comment.approvalStatus = '${AmityCommentApprovalStatus.APPROVED.apiKey}'"

        return referenceFilterStatement +
                isDeletedFilterStatement +
                parentCommentFilter +
                dataTypeFilterStatement +
                reviewStatusFilterStatement
    }

    // every value must be present and the comma count must match, so no other data types are stored
    private fun getExactDataTypeFilter(values: List<String>): String {
        // With no values there is nothing to require, so no condition is added.
        if (values.isEmpty()) return ""

        val dataTypeCondition = values.joinToString(separator = " and ") { dataType ->
            "comment.dataTypes like '%\"$dataType\"%'"
        }

        // Counts commas by comparing lengths before and after removing them; a stored ["a","b"]
        // gives 9 - 8 = 1.
        val commaCountCheck = "(length(comment.dataTypes) - length(replace(comment.dataTypes, ',', '')))"
        // For values a and b the count must be 1, so a row storing "a","b","c" (two commas) fails
        // even though both like-patterns match.
        val countCondition = "$commaCountCheck = ${values.size - 1}"

        return " and ( $dataTypeCondition and $countCondition )"
    }
}
