/*
 * Reads and writes users in the user database. Inserts run inside Completables, so nothing is
 * written until a caller subscribes. The observe methods return the DAO's Flowables, while getUser
 * reads right away and gives null when the user is not stored. A paging source serves keyword
 * searches, and one method moves a channel membership's last mentioned segment.
 */
package com.elvivik.socialcloud.sdk.core.data.user

import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.api.core.user.search.AmityUserSortOption
import com.elvivik.socialcloud.sdk.chat.data.message.LocalUserEntity
import com.elvivik.socialcloud.sdk.entity.core.user.UserEntity
import com.elvivik.socialcloud.sdk.model.core.search.AmitySearchUserBy
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

class UserLocalDataStore {

    fun saveUsers(users: List<UserEntity>): Completable {
        return Completable.fromAction { UserDatabase.get().userDao().insert(users) }
    }

    fun observe(userId: String): Flowable<UserEntity> = UserDatabase.get().userDao().getById(userId)

    fun observeUsers(userIds: List<String>): Flowable<List<UserEntity>> = UserDatabase.get().userDao().getByIds(userIds)

    /**
     * Reads on the calling thread, with no Rx wrapper; null means the user is not stored.
     */
    fun getUser(userId: String): UserEntity? = UserDatabase.get().userDao().getByIdNow(userId)

    /**
     * sortBy is passed on as the enum itself, while the remote getUsers call takes a string.
     */
    fun getUserPagingSource(
        keyword: String?,
        matchType: String?,
        sortBy: AmityUserSortOption,
        searchBy: List<AmitySearchUserBy>?
    ): PagingSource<Int, UserEntity> =
        UserDatabase.get().userPagingDao().getUserPagingSource(keyword, matchType, sortBy, searchBy)

    /**
     * Moves the mentioned user's last mention in the channel forward to the message's segment.
     */
    internal fun updateLastMentionedSegment(user: LocalUserEntity): Completable = Completable.fromAction {
        // The row is found by the channel and user of the local mention record, and its segment is
        // written there.
        UserDatabase.get().channelMembershipDao().updateLastMentionedSegment(user.channelId, user.userId, user.segment)
    }
}
