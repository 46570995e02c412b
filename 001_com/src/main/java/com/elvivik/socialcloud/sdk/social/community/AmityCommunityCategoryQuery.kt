/*
 * Describes a community-category list query by sort option and deleted flag, and runs it through
 * use cases whose results are converted with toV2 into io.reactivex Flowables. The nested Builder
 * collects the options, and build() creates the query.
 */
package com.elvivik.socialcloud.sdk.social.community

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.QueryCommunityCategoryListPagingDataUseCase
import com.syvavia.ekosdk.internal.usecase.community.QueryCommunityCategoryListUseCase
import io.reactivex.Flowable

class AmityCommunityCategoryQuery(
    private val sortOption: AmityCommunityCategorySortOption,
    private val includeDeleted: Boolean?
) {
    /**
     * Emits PagedList pages, while getPagingData() emits PagingData; both get the same sortOption
     * and includeDeleted.
     */
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityCommunityCategory>> {
        return QueryCommunityCategoryListUseCase().execute(sortOption, includeDeleted).toV2()
    }

    fun getPagingData(): Flowable<PagingData<AmityCommunityCategory>> {
        return QueryCommunityCategoryListPagingDataUseCase().execute(sortOption, includeDeleted)
            .toV2()
    }

    class Builder {
        /**
         * Stays null unless includeDeleted(false) is called, and null is passed on to the use case
         * as is.
         */
        private var isDeleted: Boolean? = null
        private var sortBy: AmityCommunityCategorySortOption =
            AmityCommunityCategorySortOption.NAME

        /**
         * Only false is stored. Calling includeDeleted(true) leaves the value unchanged, so on a
         * new builder build() still passes null. After includeDeleted(false), a later true does
         * not reset it.
         */
        fun includeDeleted(includeDeleted: Boolean): Builder {
            if (!includeDeleted) {
                this.isDeleted = false
            }
            return this
        }

        fun sortBy(sortOption: AmityCommunityCategorySortOption): Builder {
            sortBy = sortOption
            return this
        }

        fun build(): AmityCommunityCategoryQuery {
            return AmityCommunityCategoryQuery(sortBy, isDeleted)
        }
    }
}
