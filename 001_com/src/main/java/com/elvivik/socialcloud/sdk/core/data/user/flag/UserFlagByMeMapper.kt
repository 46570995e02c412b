/*
 * Converts the network DTO for whether the current user has flagged someone into the public
 * AmityUserFlagByMe model, treating a missing flag status as false and a missing flag list as
 * empty.
 */
package com.elvivik.socialcloud.sdk.core.data.user.flag

import com.elvivik.socialcloud.sdk.dto.core.user.UserFlagByMeDto
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserFlag
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserFlagByMe
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserReportType

internal class UserFlagByMeMapper {
    fun map(dto: UserFlagByMeDto): AmityUserFlagByMe {
        return AmityUserFlagByMe(
            isFlagByMe = dto.isFlagByMe ?: false,
            flags = (dto.flags ?: emptyList()).map {
                // Each flag entry is copied field by field, and only reportType is transformed, by
                // looking up its enum value through enumOf.
                AmityUserFlag(
                    reportType = AmityUserReportType.enumOf(it.reportType),
                    reason = it.reason,
                    comment = it.comment,
                    createdAt = it.createdAt
                )
            }
        )
    }
}
