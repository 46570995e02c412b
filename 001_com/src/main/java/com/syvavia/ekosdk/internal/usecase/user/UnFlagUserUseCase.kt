/*
 * Asks UserRepository to unflag a user. It passes the optional report-type filter's value, or null
 * when no filter is given.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.user.report.AmityUserReportTypeFilter
import io.reactivex.rxjava3.core.Completable

class UnFlagUserUseCase {

    fun execute(
        userId: String,
        reportType: AmityUserReportTypeFilter? = null
    ): Completable {
        return UserRepository().unflagUser(userId, reportType?.value)
    }
}
