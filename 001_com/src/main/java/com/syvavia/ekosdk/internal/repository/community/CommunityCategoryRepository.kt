/*
 * Builds a paged, reactive stream of community categories. Local rows, filtered by sort option and
 * deletion flag, are mapped to public models and passed through a boundary callback that requests
 * further data in pages of 15. The base repository's collection helper then wraps the result.
 */
package com.syvavia.ekosdk.internal.repository.community

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoCommunityCategoryBoundaryCallback
import com.syvavia.ekosdk.internal.repository.community.helper.CommunityCategoryRepositoryHelper
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

internal class CommunityCategoryRepository : EkoObjectRepository() {
    private fun getDefaultPageSize(): Int {
        return 15
    }

    fun getAllCategories(sortOption : AmityCommunityCategorySortOption, isDeleted : Boolean?)
            : Flowable<PagedList<AmityCommunityCategory>> {
        val communityCategoryDao = UserDatabase.get().communityCategoryDao()
        val rawQuery = communityCategoryDao.getAll(sortOption, isDeleted)

        // The boundary callback is used as a second mapping step and is also handed to the
        // collection helper, so every loaded item passes through it.
        val factory = rawQuery.map(CommunityCategoryRepositoryHelper.factoryMapper)
        // A new subject is made on each call, so each collection's callback gets its own.
        val delaySubject = PublishSubject.create<Boolean>()
        val boundaryCallback = EkoCommunityCategoryBoundaryCallback(sortOption, isDeleted, getDefaultPageSize(), delaySubject)
        return createRxCollectionWithBoundaryCallback(factory.map(boundaryCallback), boundaryCallback)
    }


}
