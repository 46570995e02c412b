/*
 * Saves one community API answer into the local stores. Every community and member call in the
 * repositories, and each page the member mediator fetches, goes through persist.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.category.CategoryEntityMapper
import com.elvivik.socialcloud.sdk.social.data.community.membership.MembershipEntityMapper
import com.syvavia.ekosdk.internal.api.dto.CommunityListQueryDto
import io.reactivex.rxjava3.core.Completable

/**
 * Stores files, users, categories, memberships and then communities of a response, so that a
 * community is observed only once what it refers to is stored.
 */
class CommunityQueryPersister : QueryPersister<CommunityListQueryDto>() {

    /**
     * The steps run in sequence: users are saved only after the files complete, and the fromAction
     * block runs only after both. Nothing is written until the returned Completable is subscribed,
     * and a failing step stops the later ones. A null list in the DTO becomes an empty list.
     */
    override fun persist(dto: CommunityListQueryDto): Completable {
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files.orEmpty()))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users.orEmpty())))
            .andThen(Completable.fromAction {
                // Categories, memberships and communities are separate writes in this one action,
                // not one shared transaction.
                val local = CommunityLocalDataStore()
                local.saveCategories(CategoryEntityMapper().map(dto.categories.orEmpty()))
                local.saveMemberships(MembershipEntityMapper().map(dto.communityUsers.orEmpty()))
                local.saveCommunities(CommunityEntityMapper().map(dto.communities.orEmpty()))
            })
    }
}
