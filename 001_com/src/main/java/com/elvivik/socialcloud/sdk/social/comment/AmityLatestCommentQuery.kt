/*
 * Fetches the single latest comment for a reference. The Builder's reference setters are internal,
 * so code in the module must set them before build(). query() then passes the three values to the
 * use case.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.comment.LatestCommentQueryUseCase
import io.reactivex.Single

class AmityLatestCommentQuery(
    private val referenceId: String,
    private val referenceType: String,
    private val isFilterByParentId: Boolean
) {

    fun query(): Single<AmityComment> {
        return LatestCommentQueryUseCase()
            .execute(referenceId, referenceType, isFilterByParentId)
            .toV2()
    }

    /**
     * Builder class
     */
    class Builder {

        /**
         * Both are lateinit, so build() throws UninitializedPropertyAccessException if either was
         * never set.
         */
        private lateinit var referenceId: String
        private lateinit var referenceType: String
        private var isFilterByParentId: Boolean = false

        fun includeReplies(includeReplies: Boolean): Builder {
            // The flag is inverted: including replies means not filtering by parent id. The
            // default of false means replies are included.
            this.isFilterByParentId = !includeReplies
            return this
        }

        internal fun referenceType(referenceType: String): Builder {
            this.referenceType = referenceType
            return this
        }

        internal fun referenceId(referenceId: String): Builder {
            this.referenceId = referenceId
            return this
        }

        fun build(): AmityLatestCommentQuery {
            return AmityLatestCommentQuery(referenceId, referenceType, isFilterByParentId)
        }
    }
}
