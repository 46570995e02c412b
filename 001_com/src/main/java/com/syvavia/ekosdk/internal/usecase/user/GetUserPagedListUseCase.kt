/*
 * Exposes the user repository's paged user list, filtered by keyword and ordered by the given sort
 * option, as an RxJava 2 Flowable.
 */
package com.syvavia.ekosdk.internal.usecase.user

import androidx.paging.PagedList

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.syvavia.core.utils.requiredNonNull

import io.reactivex.Flowable

internal class GetUserPagedListUseCase {

    fun execute(keyword: String? = null, sortBy: AmityUserSortOption): Flowable<PagedList<AmityUser>> {
      // Each call builds a fresh repository.
      return UserRepository().getUserPagedList(keyword.requiredNonNull(), sortBy)
    }
}
