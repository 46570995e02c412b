/*
 * Writes one page of category query results to the local database. The page's files are saved
 * first, and only when that finishes are its categories mapped and inserted, so a category row is
 * written only after the files from the same answer.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.CommunityCategoryQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

/**
 * Stores the avatar files, then the categories of a page.
 */
class CategoryQueryPersister : QueryPersister<CommunityCategoryQueryDto>() {

    /**
     * Nothing runs until subscription. If saving the files fails, the category insert is skipped
     * and the error passes to the subscriber.
     */
    override fun persist(dto: CommunityCategoryQueryDto): Completable =
        FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(Completable.fromAction { UserDatabase.get().communityCategoryDao().insert(CategoryEntityMapper().map(dto.results)) })
}
