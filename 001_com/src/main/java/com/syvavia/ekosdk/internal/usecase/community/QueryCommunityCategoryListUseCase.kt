/*
 * Gives community categories as a Paging 2 PagedList from the category repository.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.elvivik.socialcloud.sdk.social.data.category.CategoryRepository
import io.reactivex.rxjava3.core.Flowable

internal class QueryCommunityCategoryListUseCase {

    /**
     * Not deferred: the repository is asked when execute runs; sortOption and isDeleted are passed
     * on unchanged.
     */
    fun execute(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?): Flowable<PagedList<AmityCommunityCategory>> =
        CategoryRepository().getCategoryPagedList(sortOption, isDeleted)
}
