/*
 * Builds streams of community categories that page through the local category table while a
 * mediator loads further pages from the server into it. Both methods pair the same mediator,
 * database paging source and model mapper with a page size of 15. The first yields PagingData
 * bridged to RxJava 3; the second yields a PagedList.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingConfig
import androidx.paging.PagedList
import androidx.paging.PagingData
import co.amity.rxbridge.toRx3
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.paging.QueryStreamPagedListCreator
import com.syvavia.ekosdk.internal.paging.QueryStreamPagerCreator
import io.reactivex.rxjava3.core.Flowable

@OptIn(ExperimentalPagingApi::class)
internal class CategoryRepository {

    /**
     * The paging source is passed as a factory rather than an instance, so each call builds a new
     * source for the same sort and deletion filter.
     */
    fun getCategoryPagingData(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?): Flowable<PagingData<AmityCommunityCategory>> =
        QueryStreamPagerCreator(
            pagingConfig = PagingConfig(15),
            queryStreamMediator = CategoryMediator(sortOption, isDeleted),
            pagingSourceFactory = { UserDatabase.get().categoryPagingDao().getCategoryPagingSource(sortOption, isDeleted) },
            modelMapper = CategoryModelMapper()
        ).create().toRx3()

    /**
     * Same query as above, with the page size of 15 given by position. This creator already
     * returns an RxJava 3 Flowable, so no bridge is applied.
     */
    fun getCategoryPagedList(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?): Flowable<PagedList<AmityCommunityCategory>> =
        QueryStreamPagedListCreator(
            15,
            CategoryMediator(sortOption, isDeleted),
            { UserDatabase.get().categoryPagingDao().getCategoryPagingSource(sortOption, isDeleted) },
            CategoryModelMapper()
        ).create()
}
