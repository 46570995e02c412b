/*
 * Writes an event-list response into the local database in dependency order.
 */
package com.elvivik.socialcloud.sdk.social.data.event

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EventListDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable

/**
 * Stores files and users, then the events that refer to them.
 */
internal class EventQueryPersister : QueryPersister<EventListDto>() {

    /**
     * The three saves run one after another and stop at the first failure, so a failed file or
     * user save leaves the events unsaved. Null lists count as empty. The event save sits inside
     * fromAction, so it runs on subscription, not when persist is called.
     */
    override fun persist(dto: EventListDto): Completable =
        FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files.orEmpty()))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users.orEmpty())))
            .andThen(Completable.fromAction { UserDatabase.get().eventDao().save(EventEntityMapper().map(dto.events.orEmpty())) })
}
