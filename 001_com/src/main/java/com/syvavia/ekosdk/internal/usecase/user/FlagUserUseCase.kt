/*
 * Validates a report against a user and passes a request body to UserRepository.flagUser as a
 * Completable. execute takes any optional mix of report type, reason and comment, and a reason is
 * accepted only with BEHAVIOR. executeProfile and executeBehavior build fixed-shape requests
 * through sendNormalized. Bad input comes back as Completable.error, never as a thrown exception.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReason
import com.elvivik.socialcloud.sdk.model.core.flag.AmityContentFlagReasonType
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserProfileField
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserReportType
import com.syvavia.ekosdk.internal.api.socket.request.FlagUserRequest
import io.reactivex.rxjava3.core.Completable

class FlagUserUseCase {

    companion object {
        /**
         * Shared limit in characters for reason text and the trimmed comment: 300 characters pass
         * and 301 fail.
         */
        private const val MAX_REPORT_TEXT_LENGTH = 300
    }

    fun execute(
        userId: String,
        reportType: AmityUserReportType? = null,
        reason: AmityContentFlagReason? = null,
        comment: String? = null
    ): Completable {
        if (reportType == AmityUserReportType.BEHAVIOR && reason == null) {
            return Completable.error(
                IllegalArgumentException("reason is required when reportType is BEHAVIOR")
            )
        }
        // A null reportType also lands here, so a reason given without any report type is rejected
        // too.
        if (reportType != AmityUserReportType.BEHAVIOR && reason != null) {
            return Completable.error(
                IllegalArgumentException("reason is only allowed when reportType is BEHAVIOR")
            )
        }
        // Others sends its free-text details instead of a wire value, and every other reason
        // subtype sends its wireValue.
        val reasonWire = when (reason) {
            is AmityContentFlagReason.Others -> reason.details
            null -> null
            else -> reason.wireValue
        }
        if ((reasonWire?.length ?: 0) > MAX_REPORT_TEXT_LENGTH) {
            return Completable.error(
                IllegalArgumentException("reason must be at most $MAX_REPORT_TEXT_LENGTH characters")
            )
        }
        // Trimming comes first, so "  abc  " is measured and sent as "abc", and an all-blank
        // comment becomes null.
        val commentValue = comment?.trim()?.takeIf { it.isNotEmpty() }
        if ((commentValue?.length ?: 0) > MAX_REPORT_TEXT_LENGTH) {
            return Completable.error(
                IllegalArgumentException("comment must be at most $MAX_REPORT_TEXT_LENGTH characters")
            )
        }
        val body = when {
            // With nothing to report, such as every argument null or only a blank comment,
            // flagUser receives a null body instead of an empty request.
            reportType == null && reasonWire == null && commentValue == null -> null
            else -> FlagUserRequest(
                reportType = reportType?.value,
                reason = reasonWire,
                comment = commentValue
            )
        }
        return UserRepository().flagUser(userId, body)
    }

    /**
     * Sends the profile field's value as reportType with no reason, and the comment gets the same
     * trim and length check as in execute.
     */
    fun executeProfile(
        userId: String,
        field: AmityUserProfileField,
        comment: String? = null
    ): Completable = sendNormalized(userId, comment) { commentValue ->
        FlagUserRequest(
            reportType = field.value,
            comment = commentValue
        )
    }

    /**
     * Always sends reportType BEHAVIOR together with the given reason, so the reason pairing rules
     * checked in execute cannot be broken here.
     */
    fun executeBehavior(
        userId: String,
        reason: AmityContentFlagReasonType,
        comment: String? = null
    ): Completable = sendNormalized(userId, comment) { commentValue ->
        FlagUserRequest(
            reportType = AmityUserReportType.BEHAVIOR.value,
            reason = reason.wireValue,
            comment = commentValue
        )
    }

    // Trims the comment (blank becomes null), checks its length, then sends the built request
    private fun sendNormalized(
        userId: String,
        comment: String?,
        buildRequest: (String?) -> FlagUserRequest
    ): Completable {
        val commentValue = comment?.trim()?.takeIf { it.isNotEmpty() }
        if ((commentValue?.length ?: 0) > MAX_REPORT_TEXT_LENGTH) {
            return Completable.error(
                IllegalArgumentException("comment must be at most $MAX_REPORT_TEXT_LENGTH characters")
            )
        }
        return UserRepository().flagUser(userId, buildRequest(commentValue))
    }
}
