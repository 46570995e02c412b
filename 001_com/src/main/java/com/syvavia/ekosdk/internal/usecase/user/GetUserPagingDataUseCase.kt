/*
 * Exposes paged user search. The repository's stream of PagingData is mapped through
 * UserPagingDataMapper, so each emitted page holds AmityUser items.
 */
package com.syvavia.ekosdk.internal.usecase.user

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSearchMatchType
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import io.reactivex.rxjava3.core.Flowable

class GetUserPagingDataUseCase {

    fun execute(
        keyword: String?,
        matchType: AmityUserSearchMatchType?,
        sortBy: AmityUserSortOption,
        searchBy: List<AmitySearchUserBy>? = null
    ): Flowable<PagingData<AmityUser>> {
        // All four arguments, nulls included, go to the repository unchanged, and this class adds
        // only the mapping step.
        return UserRepository().getUserPagingData(keyword, matchType, sortBy, searchBy).map(UserPagingDataMapper)
    }
}
